/*
 * Gives every screen one helper that installs a Toolbar as the action bar and turns on its up
 * arrow.
 */
package com.obravex.customaim;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** The app's screens: an AppCompat activity that can take a Toolbar as its action bar. */
public class BaseActivity extends AppCompatActivity {

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Guarded because the support action bar can be null, for example after a null toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
