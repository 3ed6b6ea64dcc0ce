/*
 * Adapts a view click into opening its fragment's satellite filter dialog.
 */
package app.satellites.ui

import android.view.View

class FilterWarningCallback(private val fragment: SatelliteFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        fragment.showFilterDialog()
    }
}
