/*
 * Bottom-sheet dialog that only inflates the static satellites legend layout. It takes its width
 * from BaseDialog and logs a Crashlytics breadcrumb when created, and it holds no state or
 * listeners.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarex.gpsmonitoring.R

class SatellitesLegendDialog: BaseDialog() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        FirebaseCrashlytics.getInstance().log("'SatellitesLegendDialog' shown")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_satellites_legend, container, false)
    }
}
