/*
 * Writes the "filter by used in fix" preference whenever the dialog's check box changes, then
 * tells the fragment that opened the dialog so it can react to the new filter.
 */
package app.ui.dialog;

import android.app.Activity;
import android.widget.CompoundButton;

import app.core.AppPreferences;

import androidx.fragment.app.Fragment;

import com.beltarex.gpsmonitoring.MonitoringApplication;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FilterSatellitesDialog fragment;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // apply() schedules the write without waiting for it, so the value is in the in-memory
        // preferences before the target fragment is told.
        MonitoringApplication.getInstance().getPreferences().getSharedPreferences().edit().putBoolean(AppPreferences.Companion.getFilterByUsedInFixKey(), isChecked).apply();
        // Notify the target fragment that the filter changed
        Fragment targetFragment = fragment.getTargetFragment();
        // With no target fragment set, only the preference is saved and nobody is notified.
        if (targetFragment != null) {
            // Request code 2 marks a filter change; the sort dialog uses 1, so one receiving
            // fragment can tell the two apart.
            targetFragment.onActivityResult(2, Activity.RESULT_OK, null);
        }
    }

    public SettingsCheckListener(FilterSatellitesDialog fragment) {
        this.fragment = fragment;
    }
}
