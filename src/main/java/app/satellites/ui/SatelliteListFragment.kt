/*
 * Shows the satellites from the latest GNSS status as a list that can be sorted and filtered.
 * GnssMonitor pushes each status to onUpdate(location, status), which maps it to satellites, sorts
 * them with the current comparator, filters them by the saved preferences and hands the result to
 * the adapter. MonitoringService listener calls start or stop that observation as the service runs
 * or stops, and stopping clears the list. The sort popup and the filter dialog both finish by
 * sending request codes 1 and 2 to onActivityResult, which re-sorts or re-filters the stored list
 * without waiting for new GNSS data. onViewCreated must set the comparator before the observer
 * registered in onResume delivers any status, and onPause undoes what onResume registers.
 */
package app.satellites.ui

import android.content.Intent
import android.location.GnssStatus
import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.ConstellationLabels
import app.core.SortOrder
import app.gnss.GnssSatelliteMapper
import app.location.GnssMonitor
import app.model.Satellite
import app.satellite.CarrierToNoiseComparator
import app.satellite.SatelliteAdapter
import app.satellite.SatelliteIdComparator
import app.ui.dialog.FilterSatellitesDialog
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R
import com.beltarex.gpsmonitoring.service.MonitoringService
import com.beltarex.gpsmonitoring.ui.activities.MainActivity
import java.util.Collections

/**
 * Shows the satellite list and allows sorting and filtering
 */
class SatelliteListFragment : androidx.fragment.app.Fragment(), GnssMonitor.GnssObserver, MonitoringService.Listener {

	/**
	 * Set by updateComparator, first in onViewCreated and again after each sort change; reading it
	 * earlier throws because it is lateinit.
	 */
	private lateinit var comparator: Comparator<Satellite?>

	/**
	 * Gets the filtered list through updateSatellites after each sort or filter pass; onUpdate()
	 * sets its list directly when the service stops.
	 */
	private val adapter = SatelliteAdapter()

	/**
	 * When true, applyFilter keeps only satellites whose usedInFix is set.
	 */
	private var usedOnlyFilter = false

	/**
	 * Last mapped and sorted list, kept unfiltered so a sort or filter change can be re-applied
	 * without a new GNSS status.
	 */
	private var satellites: List<Satellite> = emptyList()

	/**
	 * The subset actually given to the adapter; it starts as the same empty list as satellites.
	 */
	private var filteredSatellites = satellites

	/**
	 * Constellation labels chosen in the filter settings; an empty set means no constellation
	 * filtering.
	 */
	private var filterTypes = setOf<String>()

	/**
	 * Sets the visibility of the empty list hint depending on filters and other conditions
	 */
	private fun updateEmptyView()
	{
		// The warning is only updated while the list is empty; otherwise the whole container is
		// hidden, so its state doesn't matter.
		if (filteredSatellites.isEmpty()) {
			requireView().findViewById<LinearLayout>(R.id.emptyListMessageContainer).visibility = View.VISIBLE
			// Shown when either filter is active, telling the user that the filters rather than a
			// lack of signal may explain the empty list.
			requireView().findViewById<TextView>(R.id.filterWarning).visibility = if (usedOnlyFilter || filterTypes.isNotEmpty()) View.VISIBLE else View.GONE
		}
		else {
			requireView().findViewById<LinearLayout>(R.id.emptyListMessageContainer).visibility = View.GONE
		}
	}

	/**
	 * Shows a context menu for the sort button
	 */
	private inner class SortButtonClickListener : View.OnClickListener {

		override fun onClick(view: View) {
			val popup = PopupMenu(requireContext(), view)
			val menu: Menu = popup.menu

			// Each sort order becomes an item whose id and position are its ordinal, so the click
			// handler can map the item back by ordinal; the stored preference decides which one is
			// checked.
			SortOrder.values().forEach { order ->
				with (menu.add(0, order.ordinal, order.ordinal, order.title)) {
					isCheckable = true
					isChecked = order == MonitoringApplication.instance.preferences.sort
				}
			}

			// An exclusive checkable group makes the items behave as radio buttons, so only one
			// shows as checked.
			popup.menu.setGroupCheckable(0, true, true)

			// Each branch saves the preference and then reuses the sort branch of onActivityResult
			// with request code 1, so the re-sort logic lives in one place.
			popup.setOnMenuItemClickListener { item ->
				when (item.itemId) {
					SortOrder.BY_TYPE.ordinal -> {
						MonitoringApplication.instance.preferences.sort = SortOrder.BY_TYPE
						onActivityResult(1, 0, null)
						true
					}
					SortOrder.BY_CARRIER_TO_NOISE.ordinal -> {
						MonitoringApplication.instance.preferences.sort = SortOrder.BY_CARRIER_TO_NOISE
						onActivityResult(1, 0, null)
						true
					}
					else -> {
						// Ids that match no branch return false, leaving the click unhandled and
						// the preference unchanged.
						false
					}
				}
			}

			popup.show()
		}
	}

	/**
	 * Shows the filter dialog via the filter button
	 */
	private inner class FilterButtonClickListener : View.OnClickListener {

		override fun onClick(view: View) {
			showFilterDialog()
		}
	}

	/**
	 * Handles the scroll event to add scroll animations to the section title
	 */
	private inner class ScrollListener : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {

		/**
		 * Distance the header will scroll before disappearing
		 */
		private val collapseThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68f, resources.displayMetrics)

		override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
			val list = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
			// At the very top, the title is fully restored whatever dy is, so a scroll that ends
			// at the top never leaves it partly hidden.
			if (list.computeVerticalScrollOffset() == 0) {
				requireView().findViewById<LinearLayout>(R.id.listTitle).translationY = 0f
				return
			}

			val listTitle = requireView().findViewById<LinearLayout>(R.id.listTitle)

			// translationY stays within [-collapseThreshold, 0]. For example, with a threshold of
			// 136 px (68 dp at density 2) and translationY at -100, dy 20 fits in the 36 px left
			// and gives -120, while dy 50 clamps to -136.
			if (dy > 0) {
				if (listTitle.translationY > -collapseThreshold)
					if (dy < collapseThreshold + listTitle.translationY)
						listTitle.translationY -= dy
					else listTitle.translationY = -collapseThreshold
			}

			else if (listTitle.translationY < 0f)
				// Scrolling up gives a negative dy, so subtracting it moves the title down. For
				// example, from -50, dy -20 gives -30, while dy -60 overshoots and snaps to 0.
				if (dy > listTitle.translationY)
					listTitle.translationY -= dy
				else listTitle.translationY = 0f
		}
	}

	/**
	 * Creates the fragment's view by inflating the view's resource
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
			inflater.inflate(R.layout.fragment_satellites, container, false)

	/**
	 * Clears observers
	 */
	override fun onPause() {
		super.onPause()

		// Stops GNSS updates and service notifications while paused; onResume adds both back, so
		// the two methods must stay paired.
		MonitoringApplication.instance.locationEngine.removeObserver(this)

		MonitoringService.listeners.remove(this)
	}

	/**
	 * Observes the location engine if [MonitoringService] is running
	 */
	override fun onUpdate() {
		// Called through MonitoringService.Listener when the service's running state changes.
		if (MonitoringService.running) {
			MonitoringApplication.instance.locationEngine.addObserver(this)
		}
		else {
			// Once the service stops, every list is cleared so no stale satellites stay on screen,
			// and the empty hint shows instead.
			MonitoringApplication.instance.locationEngine.removeObserver(this)

			satellites = emptyList()
			filteredSatellites = satellites
			adapter.satellites = emptyList()
			adapter.notifyDataSetChanged()
			updateEmptyView()
		}
	}

	/**
	 * Observes the GNSS manager via the engine to receive updates and registers [MonitoringService] listener
	 */
	override fun onResume() {
		super.onResume()

		// Observes only while the service runs; if it starts later, onUpdate() adds the observer.
		if (MonitoringService.running) {
			MonitoringApplication.instance.locationEngine.addObserver(this)
		}

		// Registered in every case, so that a later start of the service is noticed.
		MonitoringService.listeners.add(this)

		// Reloaded on each resume because the preferences may have changed while the fragment was
		// paused.
		loadFilterSettings()

		// Show the hint if the filter types aren't default
		if (usedOnlyFilter || filterTypes.isNotEmpty()) {
			(requireActivity() as MainActivity).showSnackbar(R.string.filter_warning, R.string.change) {
				// The snackbar action opens the same dialog as the filter button.
				showFilterDialog()
			}
		}
	}

	/**
	 * Only the satellite status is used; location is ignored. Sorting the full list before
	 * filtering keeps the filtered subset in comparator order, because applyFilter preserves the
	 * iteration order.
	 */
	override fun onUpdate(location: Location?, status: GnssStatus?) {
		satellites = GnssSatelliteMapper.toSatelliteList(status)
		Collections.sort(satellites, comparator)

		applyFilter()

		adapter.updateSatellites(filteredSatellites)

		updateEmptyView()
	}

	/**
	 * Initializes the view parts
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Set menu buttons listeners
		updateComparator()
		requireView().findViewById<ImageView>(R.id.sortButton).setOnClickListener(SortButtonClickListener())
		requireView().findViewById<ImageView>(R.id.filterButton).setOnClickListener(FilterButtonClickListener())

		// Prepare the list
		with (requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)) {
			// A vertical, non-reversed layout, so the list reads top to bottom in sorted order.
			layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
			adapter = this@SatelliteListFragment.adapter

			// Slides the section title up with the list and back down, as ScrollListener handles
			// it.
			addOnScrollListener(ScrollListener())
		}

	}

	/**
	 * Shows the filter dialog
	 */
	private fun showFilterDialog() {
		// The tag lookup stops a second dialog from stacking when the button and the snackbar
		// action are both used.
		if (parentFragmentManager.findFragmentByTag("FilterSatellitesDialog") == null) {
			val dialog = FilterSatellitesDialog()
			// Request code 2 sends the dialog's result to the filter branch of onActivityResult.
			dialog.setTargetFragment(this, 2)
			dialog.isCancelable = true

			// Show the dialog
			dialog.show(parentFragmentManager, "FilterSatellitesDialog")
		}
	}

	/**
	 * Loads filter-related settings from the preferences
	 */
	private fun loadFilterSettings() {
		// Reset the filter parameters
		filterTypes = MonitoringApplication.instance.preferences.getFilterConstellations()
		// applyFilter reads these fields rather than the preferences, so they must be reloaded
		// before filtering.
		usedOnlyFilter = MonitoringApplication.instance.preferences.isFilterByUsedInFix()
	}

	/**
	 * Create the comparator according to the settings in preferences
	 */
	private fun updateComparator() {
		// A sort order with no comparator here throws, so the stored preference must hold only
		// BY_TYPE or BY_CARRIER_TO_NOISE.
		val sortOrder = MonitoringApplication.instance.preferences.sort
		comparator = when (sortOrder) {
			SortOrder.BY_TYPE -> SatelliteIdComparator()
			SortOrder.BY_CARRIER_TO_NOISE -> CarrierToNoiseComparator()
			else -> throw RuntimeException("Unknown sort: $sortOrder")
		}
	}

	/**
	 * Processes dialog results
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Code 1 comes from the sort popup and code 2 from the filter dialog's target.
		when (requestCode) {
			// Filter settings have changed
			2 -> {
				// A result can arrive while the fragment is not attached, and updateEmptyView's
				// requireView would throw then.
				if (!isAdded) return

				loadFilterSettings()
				applyFilter()
				adapter.updateSatellites(filteredSatellites)
				updateEmptyView()
			}

			// Sort settings have changed
			1 -> {
				if (!isAdded) return

				// Re-sorts and re-filters the stored list, so the new order shows without a new
				// GNSS status.
				updateComparator()
				Collections.sort(satellites, comparator)
				applyFilter()

				adapter.updateSatellites(filteredSatellites)
				updateEmptyView()
			}

			else -> super.onActivityResult(requestCode, resultCode, data)
		}
	}

	/**
	 * Applies filter settings from preferences to the visible list
	 */
	private fun applyFilter() {
		// Builds a new list rather than editing in place, so filteredSatellites never shares its
		// list with satellites.
		val temporaryList = ArrayList<Satellite>()

		for (satellite in satellites) {
			var match = true

			// A satellite must pass both filters. For example, with used-only on and only the GPS
			// label selected, a GPS satellite not used in the fix fails the first check and a
			// GLONASS satellite used in the fix fails the second; the else-if only skips the label
			// check for one already rejected.
			if (usedOnlyFilter && !satellite.usedInFix) {
				match = false
			}

			else if (filterTypes.isNotEmpty() && satellite.constellationType.toUserFriendlyName() !in filterTypes) {
				match = false
			}

			if (match) {
				temporaryList += satellite
			}
		}

		filteredSatellites = temporaryList
	}

	/**
	 * Maps a GNSS constellation type to the label used by the filter settings
	 */
	private fun Int.toUserFriendlyName(): String = when (this) {
		// Produces the same labels that the filter settings store, so the membership test compares
		// like with like. An unlisted constant throws, but only when filterTypes is non-empty,
		// since && skips this call otherwise.
		GnssStatus.CONSTELLATION_UNKNOWN -> ConstellationLabels.unknownConstellationName
		GnssStatus.CONSTELLATION_GPS -> ConstellationLabels.gpsName
		GnssStatus.CONSTELLATION_SBAS -> ConstellationLabels.sbasName
		GnssStatus.CONSTELLATION_GLONASS -> ConstellationLabels.glonassName
		GnssStatus.CONSTELLATION_QZSS -> ConstellationLabels.qzssName
		GnssStatus.CONSTELLATION_BEIDOU -> ConstellationLabels.beidouName
		GnssStatus.CONSTELLATION_GALILEO -> ConstellationLabels.galileoName
		GnssStatus.CONSTELLATION_IRNSS -> ConstellationLabels.irnssName
		else -> throw RuntimeException("Unknown type: $this")
	}
}
