/*
 * Lists three speed units; the enum is visible only within this module.
 */
package app.core

internal enum class SpeedUnit {

    KILOMETERS_PER_HOUR,
    MILES_PER_HOUR,
    METERS_PER_SECOND
}
