/*
 * Rotates the toggle button from 0 to -180 degrees during a collapse; f 0.5 gives -90.
 */
package app.section.collapse

import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseRotateAnimation(private val section: CollapsibleSection) : Animation() {

    override fun applyTransformation(f: Float, t: Transformation) {
        section.toggleButton.rotation = -180 * f
    }

    override fun willChangeBounds(): Boolean = false
}
