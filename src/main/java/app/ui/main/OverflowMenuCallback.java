/*
 * Handles selections from the main popup menu, and only the preferences item opens a screen, which
 * is the preference activity.
 */
package app.ui.main;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.beltarex.gpsmonitoring.R;
import com.beltarex.gpsmonitoring.ui.activities.MainActivity;
import com.beltarex.gpsmonitoring.ui.activities.PreferenceActivity;

public final class OverflowMenuCallback implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A match returns true, marking the click as handled by this callback.
        if (item.getItemId() == R.id.preferences) {
            activity.startActivity(new Intent(activity, PreferenceActivity.class));
            return true;
        }
        // False reports every other item as not handled here.
        return false;
    }

    public OverflowMenuCallback(MainActivity activity) {
        this.activity = activity;
    }
}
