package `in`.galrotra.telecaller.data

/**
 * The dealer's vehicle catalog + course list and the timeline choices.
 */
data class LeadOptions(
    /** Car-dealership tenant; otherwise a lead carries a course instead. */
    val dealer: Boolean,
    /** Brands with their models. */
    val catalog: List<CatalogBrand>,
    val courses: List<String>,
    val timelines: List<TimelineChoice>,
) {
    /** Models for a brand; empty when the brand isn't in the catalog. */
    fun models(brand: String?): List<CatalogModel> =
        catalog.firstOrNull { it.name == brand }?.models ?: emptyList()

    /** The catalog entry for a brand's model, or null when it isn't listed. */
    fun model(brand: String?, model: String?): CatalogModel? =
        models(brand).firstOrNull { it.name == model }
}
