package `in`.galrotra.telecaller.ui

/**
 * Declaration order fixes each entry's ordinal and its position in entries.
 */
enum class Tab { TODAY, FOLLOWUPS, LEADS, UNIQUE, STATUS }
