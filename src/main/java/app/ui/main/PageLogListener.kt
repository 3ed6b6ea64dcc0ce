/*
 * Logs a Crashlytics breadcrumb naming the tab each time a pager page is selected. The names
 * follow MainPagerAdapter's position order, unknown positions throw, and the scroll callbacks do
 * nothing.
 */
package app.ui.main

import androidx.viewpager.widget.ViewPager

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * A custom listener which logs the selected ViewPager tab into Crashlytics
 */
class PageLogListener() : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)  {}

    override fun onPageSelected(position: Int) {
        val tabName = when(position) {
            0 -> "Overview"
            1 -> "Locator"
            2 -> "Satellites"
            3 -> "Location"
            else -> throw RuntimeException("Wrong viewpager position: $position")
        }
        FirebaseCrashlytics.getInstance().log(String.format("<Tab: %s>", tabName))
    }
}
