package app.ui.main;

import com.google.android.play.core.install.InstallState;
import com.beltarex.gpsmonitoring.R;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class InstallStateListener implements c.b.b.d.a.f.a_2 {
    public final MainActivity activity;

    @Override
    public final void a(Object o) {
        MainActivity activity = this.activity;
        InstallState state = (InstallState) o;
        // 11: the update has been downloaded
        if (state.c() == 11) {
            activity.showSnackbar(R.string.update_downloaded, R.string.restart, new RestartClickListener(activity));
            c.b.b.d.a.a.b_2 appUpdateManager = activity.appUpdateManager;
            InstallStateListener listener = activity.installStateUpdatedListener;
            // The listener passed here is the one stored on the activity, not necessarily this
            // instance.
            appUpdateManager.b(listener);
        }
    }

    public InstallStateListener(MainActivity activity) {
        this.activity = activity;
    }
}
