package app.ui.main

import b.l.b.c0
import b.l.b.h0

import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R

class MainPagerAdapter(fm: c0): h0(fm, 1 /* resume only the current fragment */) {

    override fun d(position: Int): CharSequence {
        val mainActivity = MonitoringApplication.instance

        // Positions 0..3 must match the count of 4 below and the tab order logged in
        // PageLogListener.
        val rc = when (position) {
            0 -> mainActivity.getString(R.string.tab_overview)
            1 -> mainActivity.getString(R.string.tab_locator)
            2 -> mainActivity.getString(R.string.tab_satellites)
            3 -> mainActivity.getString(R.string.tab_location)
            else -> throw RuntimeException("Wrong viewpager position: $position")
        }
        return rc
    }

    /**
     * Must equal the number of title cases above, or the title lookup throws.
     */
    override fun c(): Int = 4
}
