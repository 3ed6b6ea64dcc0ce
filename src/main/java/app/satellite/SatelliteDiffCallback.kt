/*
 * Tells DiffUtil how two satellite lists differ. Rows match by Satellite equality, their content
 * is compared field by field, and for changed rows getChangePayload packs just the changed fields
 * into a Bundle. SatelliteAdapter reads those keys back in its payload bind, so the key strings
 * here and there must stay identical.
 */
package app.satellite

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.model.Satellite

class SatelliteDiffCallback(private val oldSatellites: List<Satellite>, private val newSatellites: List<Satellite>) : DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldSatellite: Satellite = oldSatellites[oldItemPosition]
        val newSatellite: Satellite = newSatellites[newItemPosition]
        // Beyond equality, each field that can appear in a payload is compared, so any change that
        // yields a payload marks the row as changed.
        return oldSatellite == newSatellite && oldSatellite.usedInFix == newSatellite.usedInFix && oldSatellite.azimuth == newSatellite.azimuth && oldSatellite.elevation == newSatellite.elevation && oldSatellite.carrierToNoiseDensity == newSatellite.carrierToNoiseDensity && oldSatellite.carrierFrequencies == newSatellite.carrierFrequencies
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldSatellites[oldItemPosition] == newSatellites[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldSatellite: Satellite = oldSatellites[oldItemPosition]
        val newSatellite: Satellite = newSatellites[newItemPosition]
        // The Bundle is created on the first difference only: a satellite whose azimuth moved from
        // 10 to 12, with nothing else changed, gets a Bundle holding just azimuth 12. If no field
        // differs, the result is null.
        var diff: Bundle? = null
        if (oldSatellite.usedInFix != newSatellite.usedInFix) {
            diff = diff ?: Bundle()
            diff.putBoolean("used_in_fix", newSatellite.usedInFix)
        }
        if (oldSatellite.azimuth != newSatellite.azimuth) {
            diff = diff ?: Bundle()
            diff.putFloat("azimuth", newSatellite.azimuth)
        }
        if (oldSatellite.elevation != newSatellite.elevation) {
            diff = diff ?: Bundle()
            diff.putFloat("elevation", newSatellite.elevation)
        }
        if (oldSatellite.carrierToNoiseDensity != newSatellite.carrierToNoiseDensity) {
            diff = diff ?: Bundle()
            diff.putFloat("carrier_to_noise_density", newSatellite.carrierToNoiseDensity)
        }
        if (oldSatellite.carrierFrequencies != newSatellite.carrierFrequencies) {
            diff = diff ?: Bundle()
            diff.putSerializable("carrier_frequencies", newSatellite.carrierFrequencies)
        }
        return diff
    }

    override fun getNewListSize(): Int {
        return newSatellites.size
    }

    override fun getOldListSize(): Int {
        return oldSatellites.size
    }
}
