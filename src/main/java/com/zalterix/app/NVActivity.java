/*
 * Base activity. It hands out the application's services through NVContext, and adds action bar
 * helpers for an up icon and a right-hand text button. Pressing up closes the activity.
 */
package com.zalterix.app;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zalterix.util.Utils;

public class NVActivity extends FragmentActivity implements NVContext {

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Object getService(String name) {
        // Every service comes from the application object, which has to implement NVContext, so
        // all activities share the same service instances.
        return ((NVContext) getApplication()).getService(name);
    }

    /**
     * Shows the drawable as the action bar's up icon, which closes the screen.
     */
    public void setBackButtonDrawable(Drawable drawable) {
        // getActionBar is null when the theme has no action bar, and then the call does nothing.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Puts a text button at the right of the action bar.
     */
    public void setActionBarRightView(int textRes, View.OnClickListener listener) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TextView button = new TextView(actionBar.getThemedContext());
            // 16 dp of horizontal padding, converted to pixels for this screen's density.
            int padding = (int) Utils.dpToPx(this, 16);
            button.setPadding(padding, 0, padding, 0);
            button.setGravity(Gravity.CENTER);
            button.setText(textRes);
            button.setOnClickListener(listener);
            // The button fills the bar's height and sits at its end, centred vertically. It
            // replaces any custom view already set.
            actionBar.setCustomView(button, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity. Returning true stops the event from going any further.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
