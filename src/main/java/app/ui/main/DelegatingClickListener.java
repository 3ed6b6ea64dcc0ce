package app.ui.main;

import android.view.View;

/**
 * Forwards every click, with its view, to c on the held fragment; it keeps no state of its own.
 */
public final class DelegatingClickListener implements View.OnClickListener {
    public final e.l.b.l fragment;

    @Override
    public final void onClick(View view) {
        e.l.b.l fragment = this.fragment;
        fragment.c(view);
    }

    public DelegatingClickListener(e.l.b.l fragment) {
        this.fragment = fragment;
    }
}
