/*
 * Sort options, each carrying a string resource id for its displayed title.
 */
package app.core

import com.beltarex.gpsmonitoring.R

enum class SortOrder(val title: Int) {

    BY_TYPE(R.string.sort_by_type),
    BY_CARRIER_TO_NOISE(R.string.sort_by_carrier_to_noise)
}
