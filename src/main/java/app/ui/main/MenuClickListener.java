/*
 * On a click, inflates the app's menu into a popup anchored to the menu button and passes item
 * selections to the overflow menu callback.
 */
package app.ui.main;

import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.beltarex.gpsmonitoring.R;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        // The popup is anchored to the view with id menuButton, whatever view was actually
        // clicked.
        PopupMenu popupMenu = new PopupMenu(activity, activity.findViewById(R.id.menuButton));
        new SupportMenuInflater(activity).inflate(R.menu.menu, popupMenu.getMenu());
        // A new callback is created for each popup, each holding the same activity.
        popupMenu.setOnMenuItemClickListener(new OverflowMenuCallback(activity));
        popupMenu.show();
    }

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
