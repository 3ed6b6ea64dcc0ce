/*
 * Marks the section INTERMEDIATE while the expand height animation runs and EXPANDED once it ends.
 */
package app.section.collapse

import android.view.animation.Animation

class ExpandStateListener(private val section: CollapsibleSection) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        section.state = SectionState.EXPANDED
    }

    override fun onAnimationStart(animation: Animation) {
        section.state = SectionState.INTERMEDIATE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
