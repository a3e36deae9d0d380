package `in`.galrotra.telecaller.data

import java.time.LocalDate

/** A reporting window of [days] days ending today. */
enum class StatsPeriod(val label: String, private val days: Long) {
    /**
     * TODAY spans one day, so firstDay returns today itself because days - 1 is zero.
     */
    TODAY("Today", 1),
    WEEK("7 days", 7),
    MONTH("30 days", 30);

    /** First day (inclusive) of this window, given today's date. */
    fun firstDay(today: LocalDate): LocalDate = today.minusDays(days - 1)
}
