/*
 * Rotates the toggle button from -180 back to 0 degrees during an expand, the reverse of the
 * collapse; f 0.5 gives -90.
 */
package app.section.collapse

import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandRotateAnimation(private val section: CollapsibleSection) : Animation() {

    override fun applyTransformation(f: Float, t: Transformation) {
        section.toggleButton.rotation = (f - 1) * 180
    }

    override fun willChangeBounds(): Boolean = false
}
