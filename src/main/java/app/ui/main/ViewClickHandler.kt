package app.ui.main

import android.view.View

import com.beltarex.gpsmonitoring.ui.activities.MainActivity

/**
 * Every click, whatever the view, goes to the activity's _appUpdateManager.
 */
class ViewClickHandler(val activity: MainActivity): (View) -> Unit {

    override fun invoke(view: View) {
        activity._appUpdateManager.onClick()
    }
}
