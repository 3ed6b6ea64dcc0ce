/*
 * Grows a CollapsibleSection's content from 0 to targetHeight as f goes from 0 to 1; for example,
 * target 200 at f 0.5 gives 100. The last frame switches to WRAP_CONTENT, so the content can
 * resize freely afterwards.
 */
package app.section.collapse

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandHeightAnimation(private val section: CollapsibleSection, private val targetHeight: Int) : Animation() {

    override fun applyTransformation(f: Float, t: Transformation) {
        val lp = section.content.layoutParams
        lp.height = if (f == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * f).toInt()

        section.content.layoutParams = lp
        section.content.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
