/*
 * Enum with two constants and no behaviour of its own.
 */
package app.ui.main

enum class LoadState {
    STATE_1,
    STATE_2
}
