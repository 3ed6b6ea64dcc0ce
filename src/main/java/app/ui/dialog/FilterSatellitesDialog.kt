package app.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.GridLayout

import androidx.core.view.children

import app.core.AppPreferences
import app.core.ConstellationLabels
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R

class FilterSatellitesDialog: BaseDialog(), CompoundButton.OnCheckedChangeListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun R(bundle: Bundle?) {
        super.R(bundle)

        FirebaseCrashlytics.getInstance().log("'FilterSatellitesDialog' shown")
    }

    override fun U(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_filter_satellites, container, false)
    }

    override fun k0(view: View, savedInstanceState: Bundle?) {
        val constellations = MonitoringApplication.instance.preferences.filterConstellations

        // restore user selection, if any
        val defaultFilterValue = constellations.isEmpty()
        if (defaultFilterValue) {
            val parent = J!!.findViewById<ViewGroup>(R.id.filterByConstellationGridLayout)
            for (child in parent.children) {
                // Assumes every child of the grid is a CheckBox; any other view throws
                // ClassCastException.
                val checkBox = child as CheckBox
                checkBox.isChecked = true
            }
        }
        else {
            J!!.findViewById<CheckBox>(R.id.filterByBeidou).isChecked = constellations.contains(ConstellationLabels.beidouName)
            J!!.findViewById<CheckBox>(R.id.filterByGalileo).isChecked = constellations.contains(ConstellationLabels.galileoName)
            J!!.findViewById<CheckBox>(R.id.filterByGlonass).isChecked = constellations.contains(ConstellationLabels.glonassName)
            J!!.findViewById<CheckBox>(R.id.filterByGps).isChecked = constellations.contains(ConstellationLabels.gpsName)
            J!!.findViewById<CheckBox>(R.id.filterByIrnss).isChecked = constellations.contains(ConstellationLabels.irnssName)
            J!!.findViewById<CheckBox>(R.id.filterByQzss).isChecked = constellations.contains(ConstellationLabels.qzssName)
            J!!.findViewById<CheckBox>(R.id.filterBySbas).isChecked = constellations.contains(ConstellationLabels.sbasName)
        }

        // Listeners are attached only after restoring, so setting isChecked above does not fire
        // onCheckedChanged and rewrite the preference.
        val parent = J!!.findViewById<ViewGroup>(R.id.filterByConstellationGridLayout)
        for (child in parent.children) {
            val checkBox = child as CheckBox
            checkBox.setOnCheckedChangeListener(this)
        }

        // Attached before the value is set, so restoring fires SettingsCheckListener whenever the
        // stored value differs from the box's current state.
        J!!.findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).setOnCheckedChangeListener(
            SettingsCheckListener(this)
        )
        J!!.findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).isChecked =  MonitoringApplication.instance.preferences.isFilterByUsedInFix

    }

    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        // Rebuilt from all seven boxes on each change, not just the toggled one.
        var constellationSet = mutableSetOf<String>()

        // save the selected constellations
        J!!.findViewById<CheckBox>(R.id.filterByBeidou).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.beidouName)
        }
        J!!.findViewById<CheckBox>(R.id.filterByGalileo).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.galileoName)
        }
        J!!.findViewById<CheckBox>(R.id.filterByGlonass).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.glonassName)
        }
        J!!.findViewById<CheckBox>(R.id.filterByGps).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.gpsName)
        }
        J!!.findViewById<CheckBox>(R.id.filterByIrnss).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.irnssName)
        }
        J!!.findViewById<CheckBox>(R.id.filterByQzss).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.qzssName)
        }
        J!!.findViewById<CheckBox>(R.id.filterBySbas).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.sbasName)
        }

        // if all checkboxes are checked, set the empty constellationSet, as of a default all checked
        if(constellationSet.size == J!!.findViewById<GridLayout>(R.id.filterByConstellationGridLayout).childCount) {
            constellationSet = mutableSetOf<String>()
        }

        val preferences = MonitoringApplication.instance.preferences
        // apply() updates the in-memory value at once and writes to disk in the background.
        preferences.sharedPreferences.edit().putStringSet(
            AppPreferences.filterByConstellationKey,
            constellationSet).apply()

        // Runs on every toggle, after the preference is saved; skipped when G() returns null.
        G()?.M(2, Activity.RESULT_OK, null)
    }
}
