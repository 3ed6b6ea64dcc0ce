/*
 * Draws visible GNSS satellites on a sky plot and counts them. The plot is turned by a compass
 * azimuth computed from accelerometer and magnetometer readings. The service listener callback
 * onUpdate() starts or stops the location observer and both sensors together. Each GNSS update
 * runs a fixed pipeline: it maps the status to a satellite list, filters it by the stored
 * constellation and used-in-fix settings, then redraws the plot and counts from the filtered list.
 * Filter settings are reloaded on resume and when the filter dialog reports back through
 * onActivityResult.
 */
package app.satellites.ui

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.gnss.GnssSatelliteMapper
import app.location.GnssMonitor
import app.model.Satellite
import app.ui.dialog.FilterSatellitesDialog
import app.ui.main.DelegatingClickListener
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import com.beltarex.gpsmonitoring.ui.views.SkyPlotView
import app.core.ConstellationLabels

class SatelliteFragment : Fragment(), GnssMonitor.GnssObserver,
    SensorEventListener, MonitoringService.Listener {

    /**
     * Set in onCreate. registerSensors and unregisterSensors need it, so they must not run before
     * onCreate.
     */
    private lateinit var sensorManager: SensorManager
    /**
     * Latest readings of each sensor; the azimuth is only computed once both are non-null.
     */
    private var accelerometerValues: FloatArray? = null
    private var magnetometerValues: FloatArray? = null
    /**
     * When true, satellites not used in the fix are filtered out.
     */
    private var hideUnusedSatellites = false

    /**
     * Unfiltered list from the last GNSS status. visibleSatellites is the filtered subset that
     * both the plot and the counts read.
     */
    private var allSatellites: List<Satellite> = emptyList()
    private var visibleSatellites: List<Satellite> = emptyList()
    /**
     * Constellation display names to keep; an empty set lets every constellation through.
     */
    private var filterTypes: Set<String> = setOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_locator, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.infoButton)
            .setOnClickListener(InfoButtonListener(this))
        requireView().findViewById<ImageView>(R.id.filterButton)
            .setOnClickListener(DelegatingClickListener(FilterWarningCallback(this)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterSensors()
        MonitoringService.listeners.remove(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                // Copied because the framework may reuse the event object and overwrite its values
                // array after this call returns.
                accelerometerValues = event.values.clone()
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                magnetometerValues = event.values.clone()
            }
            else -> return
        }
        accelerometerValues?.let { acc ->
            magnetometerValues?.let { mag ->
                val r = FloatArray(9)
                // Returns false when no matrix can be derived, for example in free fall; the plot
                // then keeps its previous azimuth.
                val success = SensorManager.getRotationMatrix(r, null, acc, mag)
                if (success) {
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(r, orientation)
                    // orientation[0] is the azimuth in radians, from -π to π.
                    requireView().findViewById<SkyPlotView>(R.id.skyPlotView).setAzimuth(orientation[0])
                    requireView().findViewById<SkyPlotView>(R.id.skyPlotView).invalidate()
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * On a stop, sensors and the observer are released and both lists are emptied, so the plot is
     * cleared and both counts show 0.
     */
    override fun onUpdate() {
        if (MonitoringService.running) {
            registerSensors()
        } else {
            unregisterSensors()
            allSatellites = emptyList()
            // The lists are already empty, so filtering is skipped.
            visibleSatellites = allSatellites
            updateSkyPlot()
            updateSatelliteCounts()
        }
    }

    override fun onResume() {
        super.onResume()
        // A fragment resumed again is still registered from its last resume: that registration is
        // dropped first, so that it stays registered once and onDestroyView ends it.
        MonitoringApplication.instance.locationEngine.removeObserver(this)
        MonitoringService.listeners.remove(this)
        // When the service is not running, registration waits for the next onUpdate() call.
        if (MonitoringService.running) {
            registerSensors()
        }
        MonitoringService.listeners.add(this)
        loadFilterSettings()
        // Shown on each resume while any filter is active; the snackbar action opens the filter
        // dialog.
        if (hideUnusedSatellites || filterTypes.isNotEmpty()) {
            (requireActivity() as MainActivity).showSnackbar(R.string.filter_warning,
                R.string.change, FilterWarningCallback(this))
        }
    }

    override fun onUpdate(location: Location?, status: GnssStatus?) {
        // Filtering must run before the plot and the counts are refreshed, because both read
        // visibleSatellites.
        allSatellites = GnssSatelliteMapper.toSatelliteList(status)
        applyFilter()
        updateSkyPlot()
        updateSatelliteCounts()
    }

    /** Reads filter-related settings from the preferences. */
    private fun loadFilterSettings() {
        filterTypes = MonitoringApplication.instance.preferences.getFilterConstellations()
        hideUnusedSatellites = MonitoringApplication.instance.preferences.isFilterByUsedInFix()
    }

    /**
     * Builds a list `visibleSatellites` of [Satellite]s from
     * the list `allSatellites`, to be shown in the sky plot.
     */
    private fun applyFilter() {
        // Example: with hideUnusedSatellites true and filterTypes holding only the GPS name, an
        // unused GPS satellite is dropped and a used Galileo satellite is dropped. A used GPS
        // satellite is kept. A constellation type outside these eight cases throws a
        // RuntimeException.
        val filtered = allSatellites.filter {
            !(hideUnusedSatellites && !it.usedInFix) && (
                    if (filterTypes.isEmpty()) true else
                        when (it.constellationType) {
                        GnssStatus.CONSTELLATION_UNKNOWN -> ConstellationLabels.unknownConstellationName
                        GnssStatus.CONSTELLATION_GPS -> ConstellationLabels.gpsName
                        GnssStatus.CONSTELLATION_SBAS -> ConstellationLabels.sbasName
                        GnssStatus.CONSTELLATION_GLONASS -> ConstellationLabels.glonassName
                        GnssStatus.CONSTELLATION_QZSS -> ConstellationLabels.qzssName
                        GnssStatus.CONSTELLATION_BEIDOU -> ConstellationLabels.beidouName
                        GnssStatus.CONSTELLATION_GALILEO -> ConstellationLabels.galileoName
                        GnssStatus.CONSTELLATION_IRNSS -> ConstellationLabels.irnssName
                        else -> throw RuntimeException("Unknown type: " + it.constellationType)
                    } in filterTypes)
        }
        visibleSatellites = filtered
    }

    private fun updateSkyPlot() {
        requireView().findViewById<SkyPlotView>(R.id.skyPlotView).satellites = visibleSatellites
        requireView().findViewById<SkyPlotView>(R.id.skyPlotView).invalidate()
    }

    private fun updateSatelliteCounts() {
        // Both counts use the filtered list: 10 visible satellites with 6 used in the fix show
        // "10" and "6".
        requireView().findViewById<TextView>(R.id.satellitesTotalNumberValue)
            .text = visibleSatellites.size.toString()
        requireView().findViewById<TextView>(R.id.satellitesUsedInFixNumberValue)
            .text = visibleSatellites.filter { it.usedInFix }.size.toString()
    }

    fun showFilterDialog() {
        // The tag lookup keeps repeated taps from stacking a second dialog.
        if (parentFragmentManager.findFragmentByTag("FilterSatellitesDialog") == null) {
            val dialogFragment = FilterSatellitesDialog()
            // Request code 2 lets onActivityResult tell this dialog's result apart from other
            // results.
            dialogFragment.setTargetFragment(this, SATELLITES_FILTER_REQUEST_CODE)
            dialogFragment.isCancelable = true
            dialogFragment.show(parentFragmentManager, "FilterSatellitesDialog")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SATELLITES_FILTER_REQUEST_CODE) {
            // The result can arrive after the fragment is detached, when requireView would throw.
            if (!isAdded) return
            loadFilterSettings()
            applyFilter()
            updateSkyPlot()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Also adds the location observer, so one call starts every input. A device without one of the
     * sensors gets no azimuth updates, since both readings are required.
     */
    private fun registerSensors() {
        MonitoringApplication.instance.locationEngine.addObserver(this)
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.also {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    private fun unregisterSensors() {
        MonitoringApplication.instance.locationEngine.removeObserver(this)
        // Removes this listener from every sensor in one call.
        sensorManager.unregisterListener(this)
    }

    companion object {
        const val INITIAL_STATE = 0
        private const val SATELLITES_FILTER_REQUEST_CODE = 2
    }
}
