/*
 * Opens the system location settings screen when the bound view is clicked.
 */
package app.ui.main;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class LocationSettingsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The new task flag makes the settings screen start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public LocationSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
