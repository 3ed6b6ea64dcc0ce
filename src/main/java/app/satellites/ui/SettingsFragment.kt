/*
 * Shows the app's settings screen by building its preference entries from the preferences XML
 * resource.
 */
package app.satellites.ui

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.beltarex.gpsmonitoring.R

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
