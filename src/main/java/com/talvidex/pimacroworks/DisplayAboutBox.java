/*
 * Shows a screen whose only content is the about-box layout, set when the activity is created.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.os.Bundle;

public class DisplayAboutBox extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_about_box);
    }
}
