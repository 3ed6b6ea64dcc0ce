/*
 * Robolectric shadow for ReviewManagerFactory.create that gives code under test the Play library's
 * fake review manager, or one a test stores first.
 */
package app;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Test-only: hands the app the Play library's FakeReviewManager, or the one a test sets. */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {
    /**
     * Cached across calls, so every create returns the same manager until reset.
     */
    public static ReviewManager manager;

    @Implementation
    protected static ReviewManager create(Context context) {
        if (manager == null) {
            manager = new FakeReviewManager(context);
        }
        return manager;
    }

    @Resetter
    public static void reset() {
        // Robolectric calls this between tests, so each test begins with a fresh fake review
        // manager.
        manager = null;
    }
}
