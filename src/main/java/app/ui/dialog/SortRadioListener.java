/*
 * Maps the sort dialog's checked radio button to a sort order, stores it in the application
 * preferences, and then notifies the fragment that opened the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.widget.RadioGroup;

import app.core.SortOrder;

import androidx.fragment.app.Fragment;

import com.beltarex.gpsmonitoring.MonitoringApplication;
import com.beltarex.gpsmonitoring.R;

public final class SortRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final SortSatellitesDialog fragment;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two radio button ids below are handled, so any button added to this group needs
        // its own case here.
        switch (checkedId) {
            case R.id.sortByCarrierToNoiseRadioButton:
                MonitoringApplication.getInstance().getPreferences().setSort(SortOrder.BY_CARRIER_TO_NOISE);
                break;
            case R.id.sortByTypeRadioButton:
                MonitoringApplication.getInstance().getPreferences().setSort(SortOrder.BY_TYPE);
                break;
            default:
                // An unmapped id ends the callback at this point, so the preference is not changed
                // and the target fragment is not notified.
                throw new RuntimeException("Unknown sort radio button");
        }
        // Notify the target fragment that the sort order changed
        Fragment targetFragment = fragment.getTargetFragment();
        if (targetFragment != null) {
            // Request code 1 marks a sort change, which keeps it apart from the filter dialog's 2.
            targetFragment.onActivityResult(1, Activity.RESULT_OK, null);
        }
    }

    public SortRadioListener(SortSatellitesDialog fragment) {
        this.fragment = fragment;
    }
}
