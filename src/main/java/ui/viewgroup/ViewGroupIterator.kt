/*
 * Iterates a ViewGroup's children by index and allows removal during iteration.
 */
package ui.viewgroup

import android.view.View
import android.view.ViewGroup

internal class ViewGroupIterator(private val group: ViewGroup): MutableIterator<View> {

    private var index = 0

    override fun hasNext(): Boolean {

        return index < group.childCount
    }

    override fun next(): View {

        return group.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {

        // Stepping the index back makes the next call return the child that shifted into the
        // removed slot.
        group.removeViewAt(--index)
    }
}
