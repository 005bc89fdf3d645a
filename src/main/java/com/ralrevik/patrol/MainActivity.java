/*
 * On a fresh start, adds a NewlandPrinterFragment built from the launch intent's extras as the
 * whole content; when recreated with saved state it adds none, since the fragment manager restores
 * the earlier one.
 */
package com.ralrevik.patrol;

import android.app.Activity;
import android.os.Bundle;

import com.ralrevik.patrol.fragments.NewlandPrinterFragment;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, NewlandPrinterFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
