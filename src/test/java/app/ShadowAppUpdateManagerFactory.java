/*
 * Robolectric shadow that replaces AppUpdateManagerFactory.create, so code under test gets the
 * Play library's fake update manager or one that a test supplies.
 */
package app;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Test-only: hands the app the Play library's FakeAppUpdateManager, or the one a test sets. */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {
    /**
     * Null until the first create call, unless a test assigns its own manager beforehand; every
     * later create returns the same instance.
     */
    public static AppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        if (manager == null) {
            manager = new FakeAppUpdateManager(context);
        }
        return manager;
    }

    @Resetter
    public static void reset() {
        // Robolectric runs this @Resetter between tests, so the next test does not see the
        // previous test's fake.
        manager = null;
    }
}
