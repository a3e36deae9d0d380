/*
 * Holds one catalog model's name with its variant and colour options as plain strings.
 */
package `in`.galrotra.telecaller.data

data class CatalogModel(
    val name: String,
    val variants: List<String>,
    val colours: List<String>,
)
