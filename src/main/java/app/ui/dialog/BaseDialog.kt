/*
 * Base bottom-sheet dialog whose window, each time it starts, takes the smaller of the screen
 * width and 360 dp as its width while keeping full height; the other dialogs here inherit this
 * sizing.
 */
package app.ui.dialog

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.ViewGroup
import android.view.WindowManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.min

open class BaseDialog: BottomSheetDialogFragment() {

    override fun onStart() {
        super.onStart()
        // resize the dialog window so it won't take up all screen width
        val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = DisplayMetrics().also { display.getMetrics(it) }
        // For example, at density 2.0, 360 dp becomes 720 px, so a 1080 px wide screen gets a 720
        // px dialog, while a 600 px screen keeps 600.
        val maxSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360f, size).toInt()
        val width = min(size.widthPixels, maxSizePx)
        requireDialog().window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
