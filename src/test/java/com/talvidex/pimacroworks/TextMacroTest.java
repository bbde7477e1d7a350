/*
 * Exercises the two macro editors on the first key: the simple one turns typed text into key
 * codes, and the advanced one records codes from on-screen key presses. Each test opens an editor
 * through ButtonPage's options, acts on its views and taps Done. It then checks
 * Globals.myMacroTable and what stored gives back, often reopening the editor to see the macro
 * shown again.
 */
package com.talvidex.pimacroworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvidex.pimacroworks.Globals.MacroTypes;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The simple text editor and the advanced key editor. */
public class TextMacroTest extends AppTestBase {

    /** Opens the text editor for the first key in mode 1, "text, mouse, multimedia". */
    void openText() {
        // A keypad a test set up beforehand is kept; otherwise a blank one is made.
        if (keypad == null) keypad = new Keypad();
        buttonPage(keypad);
        assertEquals(0, Globals.mode);
        options(KEY1);
        tapRow(0);
    }

    void type(String text) {
        ((EditText) screens.top().findViewById(R.id.editTextMacroSimpleView1)).setText(text);
    }

    String shown() {
        return ((EditText) screens.top().findViewById(R.id.editTextMacroSimpleView1)).getText().toString();
    }

    void press(int button, int action) {
        // The view id is looked up by name from the key's number, and the touch goes straight to
        // that view, so the editor's touch handling sees the press or release.
        View key = screens.top().findViewById(screens.top().getResources().getIdentifier("buttonMacroText" + button, "id", "com.talvidex.pimacroworks"));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void doneStoresTheTextAsKeyCodesAndWritesTheKeypad() {
        openText();
        type("aB");
        click(R.id.buttonMacroSimpleText);
        assertTrue(screens.top() instanceof ButtonPage);
        // Typing a gives 04 FE 04. B gives 05 FE 05 wrapped in E1 and FE E1, all after the leading
        // 09 00.
        assertEquals("09 00 04 FE 04 E1 05 FE 05 FE E1", Globals.myMacroTable[KEY1]);
        assertEquals("09 00 04 FE 04 E1 05 FE 05 FE E1", stored(KEY1));

        options(KEY1);
        tapRow(0);
        ((CheckBox) screens.top().findViewById(R.id.checkBoxTextSimple1)).setChecked(true);
        click(R.id.buttonMacroSimpleText);
        // The repeat box puts FB after the two leading bytes and raises the first from 09 to 0A.
        assertEquals("0A 00 FB 04 FE 04 E1 05 FE 05 FE E1", stored(KEY1));

        options(KEY1);
        tapRow(0);
        type("");
        click(R.id.buttonMacroSimpleText);
        assertEquals(MacroTypes.BLANK, Globals.myMacroTypes[KEY1]);
        assertEquals("", stored(KEY1));
    }

    @Test
    public void aCharacterTheEditorDoesNotAllowIsRemovedAsItIsTyped() {
        openText();
        type("a`b");
        // The backtick is removed as soon as the text is set, leaving ab, and a toast gives the
        // reason.
        assertEquals("ab", shown());
        assertEquals("Forbidden Character", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopeningShowsTheTextAndRepeatBoxAgainWhateverItEndsIn() {
        openText();
        type("a\\|Hi!");
        ((CheckBox) screens.top().findViewById(R.id.checkBoxTextSimple1)).setChecked(true);
        click(R.id.buttonMacroSimpleText);
        // Backslash and bar both give code 31, with the bar wrapped in E1, so reading back must
        // tell them apart.
        assertTrue(Globals.myMacroTable[KEY1].startsWith("1C 00 FB 04 FE 04 31 FE 31 E1 31 FE 31 FE E1"));

        options(KEY1);
        tapRow(0);
        assertEquals("a\\|Hi!", shown());
        assertTrue(((CheckBox) screens.top().findViewById(R.id.checkBoxTextSimple1)).isChecked());
    }

    @Test
    public void aMacroTheSimpleEditorCannotShowOpensTheAdvancedEditor() {
        keypad = new Keypad();
        place(KEY1, "03 00 3A FE 3A");
        buttonPage(keypad);
        options(KEY1);
        tapRow(0);
        assertTrue(screens.top() instanceof MacroText);
        // The advanced editor shows the codes without the two leading bytes 03 00.
        assertEquals("3A FE 3A", ((TextView) screens.top().findViewById(R.id.textViewMacroText3)).getText().toString());
    }

    @Test
    public void menuOffersTheAdvancedEditorAndTheKeyboardPicker() {
        openText();
        menu(R.id.menu_settingssimpletext1);
        assertEquals("Advanced entry", shadowOf(dialog()).getTitle());
        ok();
        assertTrue(screens.top() instanceof MacroText);
        screens.top().finish();
        screens.settle();
        // The flag is static and may still be set from earlier, so it is cleared for the check to
        // mean this menu item.
        InputMethodPicker.shown = false;
        menu(R.id.menu_settingssimpletext2);
        assertTrue(InputMethodPicker.shown);
    }

    @Test
    public void inMode2TheEditorWarnsAndCancelClosesTheScreensBeneath() {
        openText();
        menu(R.id.menu_settingssimpletext1);
        ok();
        // The mode changes while the advanced editor is on top, so the warning appears when the
        // text editor beneath resumes.
        Globals.mode = 1;
        screens.top().finish();
        screens.settle();
        assertEquals("Unsupported", shadowOf(dialog()).getTitle());
        cancel();
        assertTrue(screens.top() instanceof ModeSelect);
    }

    @Test
    public void advancedEditorRecordsPressesAndReleasesAndDoneWritesThem() {
        openText();
        menu(R.id.menu_settingssimpletext1);
        ok();
        TextView codes = (TextView) screens.top().findViewById(R.id.textViewMacroText3);
        press(25, MotionEvent.ACTION_DOWN);
        press(25, MotionEvent.ACTION_UP);
        assertEquals("E1 FE E1", codes.getText().toString());
        click(R.id.buttonMacroTextClear);
        assertEquals(screens.top().getString(R.string.macro_text_3), codes.getText().toString());
        press(13, MotionEvent.ACTION_DOWN);
        press(13, MotionEvent.ACTION_UP);
        ((CheckBox) screens.top().findViewById(R.id.checkBoxText1)).setChecked(true);
        click(R.id.buttonMacroTextDone);
        assertTrue(screens.top() instanceof ButtonPage);
        // Key 13 pressed and released gives 04 FE 04. The checked box puts FB first, and the
        // leading byte becomes 04.
        assertEquals("04 00 FB 04 FE 04", stored(KEY1));

        options(KEY1);
        tapRow(0);
        menu(R.id.menu_settingssimpletext1);
        ok();
        assertEquals("04 FE 04", ((TextView) screens.top().findViewById(R.id.textViewMacroText3)).getText().toString());
        assertTrue(((CheckBox) screens.top().findViewById(R.id.checkBoxText1)).isChecked());
        press(13, MotionEvent.ACTION_DOWN);
        press(13, MotionEvent.ACTION_UP);
        click(R.id.buttonMacroTextDone);
        // New presses go after the existing codes, and the first byte grows from 04 to 07, three
        // more for the three bytes added.
        assertEquals("07 00 FB 04 FE 04 04 FE 04", stored(KEY1));
    }
}
