/*
 * Turns signed decimal coordinates into readable strings with degree, minute and second marks and
 * a hemisphere letter. Platform formatting produces the numeric part, and each format code then
 * swaps its colon separators for the matching symbols.
 */
package app.gnss

import android.location.Location

object CoordinateFormatter {

    /**
     * The format code is the one Location.convert accepts: 0 for decimal degrees, 1 for degrees
     * and minutes, 2 for degrees, minutes and seconds.
     */
    fun formatLatitude(latitude: Double, coordinatesFormat: Int): String {
        val direction = if (latitude > 0) "N" else "S"

        // The minus sign is dropped because the hemisphere letter already carries the sign.
        return Location.convert(latitude, coordinatesFormat)
            .replace("-", "")
            .let {
                when (coordinatesFormat) {
                    0 -> "$it° $direction"
                    1 -> it.replace(":", "° ") + "′ " + direction
                    // For example "12:30:15.5" becomes "12° 30′ 15.5″ N"; only the first colon
                    // becomes a degree mark.
                    2 -> it.replaceFirst(":", "° ").replace(":", "′ ") + "″ " + direction
                    else -> throw RuntimeException("Unknown coordinates format: $coordinatesFormat")
                }
            }
    }

    /**
     * Works like formatLatitude, but uses E or W as the hemisphere letter.
     */
    fun formatLongitude(longitude: Double, coordinatesFormat: Int): String {
        val direction = if (longitude > 0) "E" else "W"

        return Location.convert(longitude, coordinatesFormat)
            .replace("-", "")
            .let {
                when (coordinatesFormat) {
                    0 -> "$it° $direction"
                    1 -> it.replace(":", "° ") + "′ " + direction
                    2 -> it.replaceFirst(":", "° ").replace(":", "′ ") + "″ " + direction
                    else -> throw RuntimeException("Unknown coordinates format: $coordinatesFormat")
                }
            }
    }
}
