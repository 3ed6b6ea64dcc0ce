/*
 * Bottom-sheet dialog where the user picks which satellite constellations to show and whether to
 * filter by use in the fix. onViewCreated restores every checkbox from the stored preferences, and
 * only then attaches the constellation listeners. Each toggle makes onCheckedChanged rebuild the
 * whole set from the seven boxes and write it under filterByConstellationKey. It then notifies the
 * target fragment. An empty stored set means "all constellations": the restore branch ticks
 * everything for it, and the save path writes it when every box is ticked.
 */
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

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Crashlytics breadcrumb, so crash reports show that this dialog was opened.
        FirebaseCrashlytics.getInstance().log("'FilterSatellitesDialog' shown")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_filter_satellites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty collection means no selection was saved, or that all boxes were ticked at the
        // last save.
        val constellations = MonitoringApplication.instance.preferences.getFilterConstellations()

        // restore user selection, if any
        val defaultFilterValue = constellations.isEmpty()
        // Every child of the grid is cast to CheckBox, so the grid must hold only CheckBoxes or
        // this throws ClassCastException.
        if (defaultFilterValue) {
            val parent = requireView().findViewById<ViewGroup>(R.id.filterByConstellationGridLayout)
            for (child in parent.children) {
                val checkBox = child as CheckBox
                checkBox.isChecked = true
            }
        }
        else {
            // A box is ticked only when its label is in the stored set, so any constellation
            // missing from the set is shown unticked.
            requireView().findViewById<CheckBox>(R.id.filterByBeidou).isChecked = constellations.contains(ConstellationLabels.beidouName)
            requireView().findViewById<CheckBox>(R.id.filterByGalileo).isChecked = constellations.contains(ConstellationLabels.galileoName)
            requireView().findViewById<CheckBox>(R.id.filterByGlonass).isChecked = constellations.contains(ConstellationLabels.glonassName)
            requireView().findViewById<CheckBox>(R.id.filterByGps).isChecked = constellations.contains(ConstellationLabels.gpsName)
            requireView().findViewById<CheckBox>(R.id.filterByIrnss).isChecked = constellations.contains(ConstellationLabels.irnssName)
            requireView().findViewById<CheckBox>(R.id.filterByQzss).isChecked = constellations.contains(ConstellationLabels.qzssName)
            requireView().findViewById<CheckBox>(R.id.filterBySbas).isChecked = constellations.contains(ConstellationLabels.sbasName)
        }

        // Listeners are attached after restoring, so the programmatic isChecked changes above do
        // not reach onCheckedChanged and do not rewrite the preference.
        val parent = requireView().findViewById<ViewGroup>(R.id.filterByConstellationGridLayout)
        for (child in parent.children) {
            val checkBox = child as CheckBox
            checkBox.setOnCheckedChangeListener(this)
        }

        // Here the listener is set before the state. A CheckBox notifies only on a real change, so
        // restoring a stored true value reaches SettingsCheckListener.
        requireView().findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).setOnCheckedChangeListener(
            SettingsCheckListener(this)
        )
        requireView().findViewById<CheckBox>(R.id.filterByUsedInFixCheckBox).isChecked =  MonitoringApplication.instance.preferences.isFilterByUsedInFix()

    }

    /**
     * The set is rebuilt from all boxes whichever one changed, so buttonView and checked are not
     * read.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        var constellationSet = mutableSetOf<String>()

        // save the selected constellations
        requireView().findViewById<CheckBox>(R.id.filterByBeidou).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.beidouName)
        }
        requireView().findViewById<CheckBox>(R.id.filterByGalileo).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.galileoName)
        }
        requireView().findViewById<CheckBox>(R.id.filterByGlonass).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.glonassName)
        }
        requireView().findViewById<CheckBox>(R.id.filterByGps).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.gpsName)
        }
        requireView().findViewById<CheckBox>(R.id.filterByIrnss).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.irnssName)
        }
        requireView().findViewById<CheckBox>(R.id.filterByQzss).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.qzssName)
        }
        requireView().findViewById<CheckBox>(R.id.filterBySbas).run {
            if(isChecked)
                constellationSet.add(ConstellationLabels.sbasName)
        }

        // if all checkboxes are checked, set the empty constellationSet, as of a default all checked
        if(constellationSet.size == requireView().findViewById<GridLayout>(R.id.filterByConstellationGridLayout).childCount) {
            constellationSet = mutableSetOf<String>()
        }

        val preferences = MonitoringApplication.instance.preferences
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.sharedPreferences.edit().putStringSet(
            AppPreferences.filterByConstellationKey,
            constellationSet).apply()

        // Runs on every toggle, after the preference is saved; skipped when there is no target
        // fragment.
        targetFragment?.onActivityResult(2, Activity.RESULT_OK, null)
    }
}
