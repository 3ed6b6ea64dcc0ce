/*
 * Waits for the flexible update download to finish, then shows a snackbar with a restart action
 * and stops listening for further install state changes.
 */
package app.ui.main;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.beltarex.gpsmonitoring.R;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class InstallStateListener implements InstallStateUpdatedListener {
    public final MainActivity activity;

    @Override
    public final void onStateUpdate(InstallState state) {
        // Every other install status is ignored and leaves the listener registered.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showSnackbar(R.string.update_downloaded, R.string.restart, new ViewClickHandler(activity));
            // Unregisters the instance stored on the activity, so the snackbar is shown once per
            // registration.
            activity.getAppUpdateManager().unregisterListener(activity.getInstallStateListener());
        }
    }

    public InstallStateListener(MainActivity activity) {
        this.activity = activity;
    }
}
