/*
 * Reads and writes app settings in the application's default SharedPreferences, using keys taken
 * from string resources. The keys are resolved once in the companion, so every instance shares the
 * same strings. Those strings must match the keys used by whatever writes the stored values.
 * Stored strings are mapped to Int codes or SortOrder values, and any string outside the known set
 * makes the getter throw.
 */
package app.core

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R

import java.util.Locale

class AppPreferences {

    val sharedPreferences: SharedPreferences

    companion object {

        /**
         * Each key is resolved when the companion is first initialized, so
         * MonitoringApplication.instance must already be usable by then.
         */
        val speedUnitsKey = MonitoringApplication.instance
            .getString(R.string.preferences_speed_units_key)

        val coordinatesFormatKey = MonitoringApplication.instance
            .getString(R.string.preferences_coordinates_format_key)

        val sortKey = MonitoringApplication.instance
            .getString(R.string.preferences_sort_key)

        val filterByUsedInFixKey = MonitoringApplication.instance
            .getString(R.string.preferences_filter_by_used_in_fix_key)

        val filterByConstellationKey = MonitoringApplication.instance
            .getString(R.string.preferences_filter_by_constellation_key)

        val launchCounterKey = MonitoringApplication.instance
            .getString(R.string.preferences_launch_counter_key)

        val ratingSuggestionTimeKey = MonitoringApplication.instance
            .getString(R.string.preferences_rating_suggestion_time_key)

        val appUpdateSuggestionTimeKey = MonitoringApplication.instance
            .getString(R.string.preferences_app_update_suggestion_time_key)
    }

    init {

        sharedPreferences = PreferenceManager
            .getDefaultSharedPreferences(MonitoringApplication.instance)
    }

    val coordinatesFormat: Int
        get() {

           // The default "0" applies when the key is missing; a stored "3" would reach the else
           // branch and throw.
           val enumValueAsString = sharedPreferences.getString(coordinatesFormatKey, "0")

            return when(enumValueAsString) {

                "0" -> 0
                "1" -> 1
                "2" -> 2
                else -> throw RuntimeException("Unknown coordinates format string: $enumValueAsString")
            }
        }

    fun getFilterConstellations(): Set<String> {

        // When the key is absent the empty default is returned, so callers get an empty set rather
        // than null.
        return sharedPreferences.getStringSet(filterByConstellationKey, emptySet())!!
    }

    fun isFilterByUsedInFix(): Boolean {

        return sharedPreferences.getBoolean(filterByUsedInFixKey, false)
    }

    var sort: SortOrder
        get() {

            val enumValueAsString = sharedPreferences.getString(sortKey, "by_type")

            return when(enumValueAsString) {

                "by_type"
                    -> SortOrder.BY_TYPE
                "by_carrier_to_noise"
                    -> SortOrder.BY_CARRIER_TO_NOISE
                else -> throw RuntimeException("Unknown sort string: $enumValueAsString")
            }
        }
        set(value) {

            // Lowercasing the enum name gives the string the getter parses, e.g.
            // BY_CARRIER_TO_NOISE becomes "by_carrier_to_noise"; apply writes in the background.
            sharedPreferences.edit()
                .putString(sortKey, value.name.lowercase(Locale.ENGLISH))
                .apply()
        }
}
