package app.ui.main;

import android.content.IntentSender;
import android.content.SharedPreferences;

import app.core.AppPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beltarex.gpsmonitoring.MonitoringApplication;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

/**
 * Starts the update flow when the checks below pass, at most once per 12 hours.
 */
public final class UpdateInfoListener implements c.b.b.d.a.i.b_2 {
    public final MainActivity activity;

    @Override
    public final void a(Object o) {
        MainActivity activity = this.activity;
        c.b.b.d.a.a.a_2 appUpdateInfo = (c.b.b.d.a.a.a_2) o;
        // Both must hold, o() equal to 2 and a non-null j result for c_2.c(0); otherwise nothing
        // happens.
        if (appUpdateInfo.o() == 2 && appUpdateInfo.j(c.b.b.d.a.a.c_2.c(0)) != null) {
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences preferences = MonitoringApplication.getInstance().getPreferences().preferences;
            String key = AppPreferences.LAST_UPDATE_SUGGESTION_TIME;
            // Suggest an update at most once every 12 hours
            if (currentTimeMillis - preferences.getLong(key, 0L) > 43200000L) {
                // Stored on the activity before being handed to appUpdateManager, so
                // InstallStateListener can later pass back the same instance.
                InstallStateListener listener = activity.installStateUpdatedListener = new InstallStateListener(activity);
                activity.appUpdateManager.e(listener);
                try {
                    activity.appUpdateManager.d(appUpdateInfo, 0, activity, 3);
                    AppPreferences appPreferences = MonitoringApplication.getInstance().getPreferences();
                    long now = System.currentTimeMillis();
                    // Written only after d returns; on SendIntentException the time stays
                    // unchanged and the next callback may try again.
                    appPreferences.preferences.edit().putLong(key, now).apply();
                } catch (IntentSender.SendIntentException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public UpdateInfoListener(MainActivity activity) {
        this.activity = activity;
    }
}
