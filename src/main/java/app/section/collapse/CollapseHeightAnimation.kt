/*
 * Shrinks a CollapsibleSection's content from targetHeight toward zero as the interpolated time f
 * runs from 0 to 1, then hides the content on the last frame.
 */
package app.section.collapse

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseHeightAnimation(private val section: CollapsibleSection, private val targetHeight: Int) : Animation() {

    override fun applyTransformation(f: Float, t: Transformation) {
        // The last frame sets GONE and leaves the height at its previous value.
        if (f == 1f) {
            section.content.visibility = View.GONE
        } else {
            val lp = section.content.layoutParams
            // For example, target 200 and f 0.25 give 200 - 50 = 150.
            lp.height = (targetHeight) - (targetHeight * f).toInt()
            section.content.layoutParams = lp
            section.content.requestLayout()
        }
    }

    /**
     * True because the content's layout size changes on each frame.
     */
    override fun willChangeBounds(): Boolean = true
}
