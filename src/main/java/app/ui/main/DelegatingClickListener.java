package app.ui.main;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Forwards every click, with its view, to the held function; it keeps no state of its own.
 */
public final class DelegatingClickListener implements View.OnClickListener {
    public final Function1<View, Unit> action;

    @Override
    public final void onClick(View view) {
        action.invoke(view);
    }

    public DelegatingClickListener(Function1<View, Unit> action) {
        this.action = action;
    }
}
