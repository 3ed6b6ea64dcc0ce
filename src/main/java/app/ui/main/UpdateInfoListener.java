/*
 * Gets the result of an app update check and starts a flexible in-app update when one is available
 * and none was suggested in the last 12 hours. It first registers an install state listener and
 * stores it on the activity, so that listener can later unregister itself, and then saves the time
 * of the suggestion.
 */
package app.ui.main;

import android.content.IntentSender;
import android.content.SharedPreferences;

import app.core.AppPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beltarex.gpsmonitoring.MonitoringApplication;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    public final MainActivity activity;

    @Override
    public final void onSuccess(AppUpdateInfo appUpdateInfo) {
        // Both must hold, an available update that may be installed flexibly; otherwise nothing
        // happens.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            // The time is read once and used only for the 12 hour check; the saved time is read
            // again after the flow starts.
            long currentTimeMillis = System.currentTimeMillis();
            // If no time was ever saved, getLong returns 0, so the gap is the full current time
            // and the check passes. With a time t saved, a callback at exactly t + 43,200,000 ms
            // is still skipped, because the test is strictly greater.
            SharedPreferences preferences = MonitoringApplication.getInstance().getPreferences().getSharedPreferences();
            String key = AppPreferences.Companion.getAppUpdateSuggestionTimeKey();
            // Suggest an update at most once every 12 hours
            if (currentTimeMillis - preferences.getLong(key, 0L) > 43200000L) {
                // The listener is stored and registered before the flow starts, so a download that
                // finishes is still reported.
                InstallStateListener listener = new InstallStateListener(activity);
                activity.setInstallStateListener(listener);
                activity.getAppUpdateManager().registerListener(listener);
                try {
                    // Request code 3 comes back to the activity's onActivityResult with the result
                    // of the update flow.
                    activity.getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 3);
                    // Written only after the flow starts; on SendIntentException the time stays
                    // unchanged and the next callback may try again.
                    preferences.edit().putLong(key, System.currentTimeMillis()).apply();
                } catch (IntentSender.SendIntentException e) {
                    // The failure is recorded, and the install state listener stays registered.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public UpdateInfoListener(MainActivity activity) {
        this.activity = activity;
    }
}
