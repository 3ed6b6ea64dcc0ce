package app.ui.main;

import android.app.Activity;
import android.content.Intent;

import app.core.AppPreferences;

import c.b.b.d.a.i.q;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.beltarex.gpsmonitoring.MonitoringApplication;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class ReviewLauncher {
    public final c.b.b.d.a.g.c_2 reviewManager;
    public final MainActivity activity;

    /**
     * Shows the review screen only when f() is true; otherwise nothing is shown and no request
     * time is saved.
     */
    public final void onReviewComplete(q task) {
        c.b.b.d.a.g.c_2 reviewManager = this.reviewManager;
        Activity activity = this.activity;
        if (task.f()) {
            ReviewInfo info = (ReviewInfo) task.e();
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", info.a());
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            c.b.b.d.a.i.m taskSource = new c.b.b.d.a.i.m<>();
            // The result receiver is built from reviewManager.b and a newly created task source.
            intent.putExtra("result_receiver", new c.b.b.d.a.g.b_2(reviewManager.b, taskSource));
            activity.startActivity(intent);
            AppPreferences appPreferences = MonitoringApplication.getInstance().getPreferences();
            long currentTimeMillis = System.currentTimeMillis();
            // Saved right after startActivity, whether or not the user finishes the review.
            appPreferences.preferences.edit().putLong(AppPreferences.LAST_REVIEW_REQUEST_TIME, currentTimeMillis).apply();
        }
    }

    public ReviewLauncher(c.b.b.d.a.g.c_2 reviewManager, MainActivity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }
}
