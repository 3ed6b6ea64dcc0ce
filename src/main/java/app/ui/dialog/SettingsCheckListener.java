package app.ui.dialog;

import android.widget.CompoundButton;

import app.core.AppPreferences;

import b.l.b.m;

import com.beltarex.gpsmonitoring.MonitoringApplication;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FilterSatellitesDialog fragment;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        m fragment = this.fragment;
        // The preference is written before the notify, so the target fragment sees the new value
        // if it reads it.
        MonitoringApplication.getInstance().getPreferences().preferences.edit().putBoolean(AppPreferences.SATELLITE_FILTER, isChecked).apply();
        // Notify the target fragment that the filter changed
        m targetFragment = fragment.G();
        if (targetFragment != null) {
            // Request code 2 marks a filter change; SortRadioListener uses 1, so the two must stay
            // distinct.
            targetFragment.M(2, -1, null);
        }
    }

    public SettingsCheckListener(FilterSatellitesDialog fragment) {
        this.fragment = fragment;
    }
}
