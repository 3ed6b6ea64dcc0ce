package app.satellites.ui

import android.view.View
import app.ui.dialog.SatellitesLegendDialog

/**
 * Opens the satellites legend from the sky plot's info button.
 */
class InfoButtonListener(private val fragment: SatelliteFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        SatellitesLegendDialog().show(fragment.parentFragmentManager, "SatellitesLegendDialog")
    }
}
