/*
 * Wraps one inflated satellite row and offers setters that the adapter calls from both full and
 * partial binds, each looking up its view and formatting one field.
 */
package app.satellite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ConstellationLabels
import com.beltarex.gpsmonitoring.R

class SatelliteViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_satellite, parent, false)) {


    fun setUsedInFix(usedInFix: Boolean) {
        val satelliteIcon: ImageView = itemView.findViewById(R.id.usedInFixIcon)
        // GONE rather than INVISIBLE, so the icon takes no space when the satellite is not in the
        // fix.
        satelliteIcon.visibility = if (usedInFix) View.VISIBLE else View.GONE
    }

    fun setAzimuthDegrees(azimuthDegrees: Float) {
        val text: TextView = itemView.findViewById(R.id.azimuthDegrees)
        // Rounds to whole degrees in the default locale, e.g. 123.6 becomes "124°".
        text.text = String.format("%.0f°", azimuthDegrees)
    }


    fun setElevationDegrees(elevationDegrees: Float) {
        val text: TextView = itemView.findViewById(R.id.elevationDegrees)
        text.text = String.format("%.0f°", elevationDegrees)
    }


    fun setCarrierFrequencies(carrierFrequencies: HashSet<Float>) {
        // Each frequency is divided by one million and truncated to whole megahertz, e.g.
        // 1575420000 gives "1575" plus the unit label. Several are joined with commas, and an
        // empty set hides the view.
        if (!carrierFrequencies.isEmpty()) {
            itemView.findViewById<TextView>(R.id.carrierFrequency).setVisibility(View.VISIBLE)
            val text: TextView = itemView.findViewById(R.id.carrierFrequency)
            text.text = carrierFrequencies.joinToString(separator = ", ",
                    transform = { frequency -> String.format("%d %s", (frequency / 1000000).toInt(), ConstellationLabels.megahertzUnit) })
        } else {
            itemView.findViewById<TextView>(R.id.carrierFrequency).setVisibility(View.GONE)
        }
    }

}
