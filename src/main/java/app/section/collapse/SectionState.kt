package app.section.collapse

/**
 * Possible section states
 */
enum class SectionState {
	COLLAPSED,

	EXPANDED,

	/**
	 * Set while an animated or instant change is in progress.
	 */
	INTERMEDIATE
}
