package app.core

/**
 * Names are saved lowercased in preferences, so renaming a constant stops saved values from
 * parsing.
 */
internal enum class SortOrder {

    BY_TYPE,
    BY_CARRIER_TO_NOISE
}
