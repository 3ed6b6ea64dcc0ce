package app.ui.main;

import b.b.h.q0;

import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

/**
 * Holds the activity for the popup built in MenuClickListener, one new instance per click.
 */
public final class OverflowMenuCallback implements q0.a_2 {
    public final MainActivity activity;

    public OverflowMenuCallback(MainActivity activity) {
        this.activity = activity;
    }
}
