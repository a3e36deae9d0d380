package `in`.galrotra.telecaller.data

/** Normalizes a dialer phone string to E.164-ish for deterministic matching. */
object PhoneNormalizer {
    fun normalize(phone: String): String {
        // A negative number is not a phone number.
        if (phone.toIntOrNull()?.let { it < 0 } == true) return ""
        // Spaces, dashes and a leading + are dropped before the length checks.
        val digits = phone.filter { it.isDigit() }
        return when {
            // Bare 10 digits get +91, e.g. 9876543210 becomes +919876543210.
            digits.length == 10 -> "+91$digits"
            digits.length == 11 && digits.startsWith("0") -> "+91${digits.substring(1)}"
            // 0919876543210 drops the 0 and becomes +919876543210.
            digits.length == 13 && digits.startsWith("091") -> "+${digits.substring(1)}"
            digits.length == 12 && digits.startsWith("91") -> "+$digits"
            digits.isEmpty() -> ""
            else -> "+$digits"
        }
    }
}
