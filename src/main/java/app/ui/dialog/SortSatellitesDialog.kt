/*
 * Bottom-sheet dialog for choosing the satellite sort order. onViewCreated attaches
 * SortRadioListener to the radio group, then checks the button that matches the stored SortOrder.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import app.core.SortOrder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R

class SortSatellitesDialog: BaseDialog() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        FirebaseCrashlytics.getInstance().log("'SortSatellitesDialog' shown")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_sort_satellites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is attached before the selection is restored, so checking the stored button
        // below also reaches SortRadioListener.
        requireView().findViewById<RadioGroup>(R.id.sortRadioGroup).setOnCheckedChangeListener(
            SortRadioListener(this)
        )

        // restore user selection, if any
        val sortOrder = MonitoringApplication.instance.preferences.sort
        // Only BY_CARRIER_TO_NOISE and BY_TYPE have buttons; any other stored value throws while
        // the view is being set up.
        when (sortOrder) {
            SortOrder.BY_CARRIER_TO_NOISE ->
                requireView().findViewById<RadioButton>(R.id.sortByCarrierToNoiseRadioButton).isChecked = true
            SortOrder.BY_TYPE ->
                requireView().findViewById<RadioButton>(R.id.sortByTypeRadioButton).isChecked = true
            else -> throw RuntimeException("Unknown sort: $sortOrder")
        }
    }
}
