package com.talvidex.pimacroworks;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Stand-in for the system's keyboard picker, which Robolectric leaves out: showing it is only
 * noted, for the start and the tests to tell.
 */
@Implements(InputMethodManager.class)
public class InputMethodPicker extends ShadowInputMethodManager {

    static boolean shown = false;

    @Implementation
    protected void showInputMethodPicker() {
        shown = true;
    }
}
