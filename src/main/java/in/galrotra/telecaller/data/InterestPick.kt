package `in`.galrotra.telecaller.data

/**
 * A cascading interest pick: brand → model (with variant/colour), or a course.
 *
 * Setting the brand clears the model, variant and colour; setting the
 * model clears variant/colour.
 */
data class InterestPick(
    val brand: String = "",
    val model: String = "",
    val variant: String = "",
    val colour: String = "",
    val course: String = "",
) {
    /** Enough to call it a vehicle pick (a brand alone isn't a model of interest). */
    val hasVehicle: Boolean get() = brand.isNotEmpty() && model.isNotEmpty()

    /**
     * Course is kept. Passing the current brand again still clears model, variant and colour.
     */
    fun withBrand(b: String) = copy(brand = b, model = "", variant = "", colour = "")
    /**
     * Brand and course are kept. Re-passing the same model still clears variant and colour.
     */
    fun withModel(m: String) = copy(model = m, variant = "", colour = "")
}
