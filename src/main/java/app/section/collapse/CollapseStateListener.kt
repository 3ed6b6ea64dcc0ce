/*
 * Marks the section INTERMEDIATE while the collapse height animation runs and COLLAPSED once it
 * ends.
 */
package app.section.collapse

import android.view.animation.Animation

class CollapseStateListener(private val section: CollapsibleSection) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        section.state = SectionState.COLLAPSED
    }

    override fun onAnimationStart(animation: Animation) {
        section.state = SectionState.INTERMEDIATE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
