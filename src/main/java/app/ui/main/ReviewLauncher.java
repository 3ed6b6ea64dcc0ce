package app.ui.main;

import app.core.AppPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.beltarex.gpsmonitoring.MonitoringApplication;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class ReviewLauncher implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager reviewManager;
    public final MainActivity activity;

    /**
     * Shows the review screen only when the request succeeded; otherwise nothing is shown and no
     * request time is saved.
     */
    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(activity, task.getResult());
            AppPreferences appPreferences = MonitoringApplication.getInstance().getPreferences();
            // Saved right after the flow is launched, whether or not the user finishes the review.
            appPreferences.getSharedPreferences().edit().putLong(AppPreferences.Companion.getRatingSuggestionTimeKey(), System.currentTimeMillis()).apply();
        }
    }

    public ReviewLauncher(ReviewManager reviewManager, MainActivity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }
}
