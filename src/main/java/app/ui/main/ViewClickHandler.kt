package app.ui.main

import android.view.View

import com.beltarex.gpsmonitoring.ui.activities.MainActivity

/**
 * Every click, whatever the view, goes to the activity's appUpdateManager, which completes the downloaded update.
 */
class ViewClickHandler(val activity: MainActivity): (View) -> Unit {

    override fun invoke(view: View) {
        activity.appUpdateManager.completeUpdate()
    }
}
