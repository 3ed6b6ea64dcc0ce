/*
 * Feeds a RecyclerView with one row per satellite, showing its constellation logo and name, id,
 * fix use, azimuth, elevation, carrier frequencies and signal bar. updateSatellites diffs the held
 * list against a new one with SatelliteDiffCallback and dispatches the changes. Rows whose fields
 * changed receive a Bundle payload, and the payload overload then updates only those views through
 * SatelliteViewHolder's setters. The inflater lives from attach to detach and is used by
 * onCreateViewHolder.
 */
package app.satellite

import android.location.GnssStatus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.ConstellationLabels
import app.model.Satellite
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.ui.views.StrengthBar

/*
    The adapter class for the RecyclerView
 * */
class SatelliteAdapter() : RecyclerView.Adapter<SatelliteViewHolder>() {
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; onCreateViewHolder dereferences it
     * with !!, so holders can only be created while the adapter is attached.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Swap it through updateSatellites, because assigning it directly skips the change
     * notifications the RecyclerView relies on.
     */
    var satellites: List<Satellite> = emptyList<Satellite>()
    override fun getItemCount(): Int {
        return satellites.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        inflater = LayoutInflater.from(recyclerView.context)
    }

    override fun onBindViewHolder(holder: SatelliteViewHolder, position: Int) {
        val satellite: Satellite = satellites[position]

        val gnssLogo: ImageView = holder.itemView.findViewById(R.id.gnssLogo)
        // Each constellation constant maps to its own logo, and any value outside this list
        // throws, so a new constellation needs a branch here and in the label mapping below.
        val drawableId = when (satellite.constellationType) {
            GnssStatus.CONSTELLATION_UNKNOWN -> R.drawable.ic_gnss_unknown
            GnssStatus.CONSTELLATION_GPS -> R.drawable.ic_gnss_gps
            GnssStatus.CONSTELLATION_SBAS -> R.drawable.ic_gnss_sbas
            GnssStatus.CONSTELLATION_GLONASS -> R.drawable.ic_gnss_glonass
            GnssStatus.CONSTELLATION_QZSS -> R.drawable.ic_gnss_qzss
            GnssStatus.CONSTELLATION_BEIDOU -> R.drawable.ic_gnss_beidou
            GnssStatus.CONSTELLATION_GALILEO -> R.drawable.ic_gnss_galileo
            GnssStatus.CONSTELLATION_IRNSS -> R.drawable.ic_gnss_irnss
            else -> throw RuntimeException("Unknown type: " + satellite.constellationType)
        }
        gnssLogo.setImageResource(drawableId)
        val constellationType: TextView = holder.itemView.findViewById(R.id.constellationType)
        val text = when (satellite.constellationType) {
            GnssStatus.CONSTELLATION_UNKNOWN -> ConstellationLabels.unknownConstellationName
            GnssStatus.CONSTELLATION_GPS -> ConstellationLabels.gpsName
            GnssStatus.CONSTELLATION_SBAS -> ConstellationLabels.sbasName
            GnssStatus.CONSTELLATION_GLONASS -> ConstellationLabels.glonassName
            GnssStatus.CONSTELLATION_QZSS -> ConstellationLabels.qzssName
            GnssStatus.CONSTELLATION_BEIDOU -> ConstellationLabels.beidouName
            GnssStatus.CONSTELLATION_GALILEO -> ConstellationLabels.galileoName
            GnssStatus.CONSTELLATION_IRNSS -> ConstellationLabels.irnssName
            else -> throw RuntimeException("Unknown type: " + satellite.constellationType)
        }
        constellationType.setText(text)
        val identificationNumber: TextView = holder.itemView.findViewById(R.id.identificationNumber)
        // Shown with a leading hash, e.g. 12 becomes "#12".
        identificationNumber.setText(String.format("#%d", satellite.identificationNumber))
        // Fields that payloads can change go through the holder's setters, so the full bind and
        // the partial bind render them the same way.
        holder.setUsedInFix(satellite.usedInFix)
        holder.setAzimuthDegrees(satellite.azimuth)
        holder.setElevationDegrees(satellite.elevation)
        holder.setCarrierFrequencies(satellite.carrierFrequencies)
        val carrierToNoiseDensity: StrengthBar = holder.itemView.findViewById(R.id.carrierToNoiseDensity)
        carrierToNoiseDensity.setValue(satellite.carrierToNoiseDensity)
    }

    /**
     * An empty payload list falls back to the full bind. Otherwise the payloads are merged oldest
     * first, so the newest value of each field is applied, and their keys must match those set in
     * SatelliteDiffCallback.getChangePayload.
     */
    override fun onBindViewHolder(holder: SatelliteViewHolder, position: Int, payloads: List<Any?>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // putAll lets a later payload overwrite a key from an earlier one: if one payload has
            // azimuth 10 and a later one has azimuth 12, only 12 is applied.
            val bundle: Bundle = Bundle().apply { for (payload in payloads) putAll(payload as Bundle) }
            // Keys other than the five checked below are ignored.
            for (key in bundle.keySet()) {
                if ("used_in_fix" == key) {
                    holder.setUsedInFix(bundle.getBoolean(key))
                }
                if ("azimuth" == key) {
                    holder.setAzimuthDegrees(bundle.getFloat(key))
                }
                if ("elevation" == key) {
                    holder.setElevationDegrees(bundle.getFloat(key))
                }
                if ("carrier_to_noise_density" == key) {
                    val ratio: Float = bundle.getFloat(key)
                    val carrierToNoiseDensity: StrengthBar = holder.itemView.findViewById(R.id.carrierToNoiseDensity)
                    carrierToNoiseDensity.setValue(ratio)
                }
                if ("carrier_frequencies" == key) {
                    // The diff callback stores this value with putSerializable, so it is read back
                    // as the same set type.
                    val frequencies = bundle.getSerializable(key) as HashSet<Float>
                    holder.setCarrierFrequencies(frequencies)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SatelliteViewHolder {
        return SatelliteViewHolder(inflater!!, parent)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        inflater = null
    }

    fun updateSatellites(newSatellites: List<Satellite>) {
        // The diff is computed against the list still held, before that list is replaced.
        val diffCallback = SatelliteDiffCallback(satellites, newSatellites)
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diffCallback)
        // The new list is assigned before dispatching, so item counts and binds triggered by the
        // notifications read it rather than the old one.
        satellites = newSatellites
        diffResult.dispatchUpdatesTo(this)
    }

}
