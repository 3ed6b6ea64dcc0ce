package app.ui.main;

import android.view.View;
import android.widget.ImageView;

import b.b.h.q0;

import com.beltarex.gpsmonitoring.R;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // A new popup is built on every click, so nothing carries over between opens.
        q0 popupMenu = new q0(activity, (ImageView) activity.findViewById(R.id.menuButton));
        new b.b.g.f_2(activity).inflate(R.menu.menu, popupMenu.b);
        // The menu is inflated before the callback is stored; the callback keeps the activity.
        popupMenu.e = new OverflowMenuCallback(activity);
        // Showing the popup fails when it has no anchor view
        if (!popupMenu.d.f()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
