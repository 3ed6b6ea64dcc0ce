/*
 * Links a toggle button to a content view that it shows or hides. A click picks the target from
 * the content's visibility and calls setState, which either applies the state at once or starts a
 * height animation on the content and a rotation on the button. Both animations get the same
 * duration. Listeners on the animations set state and lock the button until the animations finish.
 */
package app.section.collapse

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.beltarex.gpsmonitoring.MonitoringApplication
import com.beltarex.gpsmonitoring.R

/**
 * A section that has an expandable content
 */
class CollapsibleSection(container: View) {
	val toggleButton: ImageView = container.findViewById(R.id.sectionButton)

	val content: View = container.findViewById(R.id.sectionContent)

	/**
	 * Holds INTERMEDIATE while an animation runs, because the state listeners set it; the click
	 * handler reads visibility instead.
	 */
	var state: SectionState = SectionState.EXPANDED

	init {
		toggleButton.setOnClickListener(SectionClickListener(this))
	}

	fun setState(newState: SectionState, animate: Boolean) {
		// INTERMEDIATE is only a transitional state, so requests for it are ignored.
		if (newState == SectionState.INTERMEDIATE) {
			return
		}

		if (!animate) {
			// Even the instant path passes through INTERMEDIATE before settling on the target.
			state = SectionState.INTERMEDIATE

			when (newState) {
				SectionState.COLLAPSED -> {
					content.visibility = View.GONE
					toggleButton.rotation = -180f
				}
				SectionState.EXPANDED -> {
					// An animated collapse leaves its last height behind, so the content wraps again.
					content.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
					content.visibility = View.VISIBLE
					toggleButton.rotation = 0f
				}
				else -> throw RuntimeException("Unknown section state")
			}

			state = newState
		}
		else {
			when (newState) {
				SectionState.COLLAPSED -> {
					// Calculate the needed height
					val targetHeight = content.measuredHeight

					// Calculate the collapsing duration
					val duration = (targetHeight / density).toInt()

					// Start the content collapsing
					val heightAnimation = CollapseHeightAnimation(this, targetHeight)
					// The duration in ms equals the height in dp, so 300 px at density 2 gives 150
					// ms; the rotation uses the same duration and finishes with the height.
					heightAnimation.duration = duration.toLong()
					heightAnimation.setAnimationListener(CollapseStateListener(this))
					content.startAnimation(heightAnimation)

					// Start the button rotation
					val rotationAnimation = CollapseRotateAnimation(this)
					rotationAnimation.duration = duration.toLong()
					rotationAnimation.setAnimationListener(CollapseRotateListener(this))
					toggleButton.startAnimation(rotationAnimation)
				}

				SectionState.EXPANDED -> {
					// Calculate the needed height
					val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec((content.parent as View).width, View.MeasureSpec.EXACTLY)
					val wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

					content.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
					val targetHeight = content.measuredHeight

					// Calculate the expanding duration
					val duration = (targetHeight / density).toInt()

					// Start the content expanding
					content.layoutParams.height = 1
					// The height is set to 1 px first, so the content does not appear at full
					// height before the first animation frame sets it.
					content.visibility = View.VISIBLE

					val heightAnimation = ExpandHeightAnimation(this, targetHeight)
					heightAnimation.duration = duration.toLong()
					heightAnimation.setAnimationListener(ExpandStateListener(this))
					content.startAnimation(heightAnimation)

					// Start the button rotation
					val rotationAnimation = ExpandRotateAnimation(this)
					rotationAnimation.duration = duration.toLong()
					rotationAnimation.setAnimationListener(ExpandRotateListener(this))
					toggleButton.startAnimation(rotationAnimation)
				}

				else -> throw RuntimeException("Unknown section state")
			}
		}

	}

	/**
	 * Visibility decides the direction, and the content only becomes GONE on the last collapse
	 * frame.
	 */
	private class SectionClickListener(private val section: CollapsibleSection) : View.OnClickListener {
		override fun onClick(view: View) {
			if (section.content.visibility == View.GONE) {
				section.setState(SectionState.EXPANDED, true)
			}
			else {
				section.setState(SectionState.COLLAPSED, true)
			}
		}
	}

	companion object {
		/**
		 * Read once from the application's resources when the companion first loads; animation
		 * durations divide by it.
		 */
		val density = MonitoringApplication.instance.resources.displayMetrics.density
	}
}
