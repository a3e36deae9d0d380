package `in`.galrotra.telecaller.data

/** A catalog brand with its models. */
data class CatalogBrand(val name: String, val models: List<CatalogModel>)
