/*
 * Supplies the four main pager pages and their tab titles by position. getItem, getPageTitle and
 * getCount must agree on positions 0 to 3, and any other position throws.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
 */
package app.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import app.satellites.ui.LocationFragment
import app.satellites.ui.OverviewFragment
import app.satellites.ui.SatelliteFragment
import app.satellites.ui.SatelliteListFragment

import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R

class MainPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * This builds a new fragment each call; FragmentPagerAdapter calls it only when no fragment
     * for that position exists in the manager yet.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> OverviewFragment()
        1 -> SatelliteFragment()
        2 -> SatelliteListFragment()
        3 -> LocationFragment()
        else -> throw RuntimeException("Wrong viewpager position: $position")
    }

    override fun getPageTitle(position: Int): CharSequence {
        val application = MonitoringApplication.instance

        return when (position) {
            0 -> application.getString(R.string.tab_overview)
            1 -> application.getString(R.string.tab_locator)
            2 -> application.getString(R.string.tab_satellites)
            3 -> application.getString(R.string.tab_location)
            else -> throw RuntimeException("Wrong viewpager position: $position")
        }
    }

    override fun getCount(): Int = 4
}
