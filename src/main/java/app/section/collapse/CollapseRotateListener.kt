/*
 * Disables the toggle button while the collapse rotation runs and enables it at the end, so a
 * click can't start another animation midway.
 */
package app.section.collapse

import android.view.animation.Animation

class CollapseRotateListener(private val section: CollapsibleSection) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        section.toggleButton.isEnabled = true
    }

    override fun onAnimationStart(animation: Animation) {
        section.toggleButton.isEnabled = false
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
