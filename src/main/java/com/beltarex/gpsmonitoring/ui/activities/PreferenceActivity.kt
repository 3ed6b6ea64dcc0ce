/*
 * Hosts the settings screen: it puts a SettingsFragment into the layout's container, sets the
 * title and up arrow, and logs a Crashlytics breadcrumb on each start.
 */
package com.beltarex.gpsmonitoring.ui.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarex.gpsmonitoring.R

import app.satellites.ui.SettingsFragment

class PreferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preferences)

        setTitle(R.string.menu_preferences_title)

        // replace, not add, keeps one fragment in the container when onCreate runs again.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, SettingsFragment())
                .commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onStart() {
        super.onStart()
        FirebaseCrashlytics.getInstance().log("<Preferences>")
    }

}
