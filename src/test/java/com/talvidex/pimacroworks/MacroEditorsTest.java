/*
 * Tests each macro editor reached from ProgramOptions. A row is chosen, values go into any dialog
 * it raises, Done writes the keypad, and stored() must match the expected bytes. Reopening the
 * editor then checks that the read-back macro selects the same row and box. The eachRow tests run
 * without a keypad and check that AssignMacroTypes maps every row back to its own index.
 */
package com.talvidex.pimacroworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvidex.pimacroworks.Globals.MacroTypes;

import org.junit.Test;

/** The multimedia, game controller, backlighting and other macro editors. */
public class MacroEditorsTest extends AppTestBase {

    /**
     * These are the rows of each editor in ProgramOptions. The GAME row is disabled in mode 0, so
     * the game tests choose the second mode row.
     */
    static final int MULTIMEDIA = 3, GAME = 2, BACKLIGHTING = 4, OTHER = 5;

    /** Opens an editor for a key from ProgramOptions, on a keypad in the given mode row. */
    void open(int modeRow, int editor) {
        // A keypad the test made to hold placed macros is kept. reenumerate() lets the mode change
        // and re-read finish before the options open.
        if (keypad == null) keypad = new Keypad();
        start(keypad);
        tapRow(0);
        tapRow(modeRow);
        reenumerate();
        options(KEY1);
        tapRow(editor);
    }

    /** Without a keypad: gives each key in turn the given row of an editor. */
    void eachRowOnItsOwnKey(int modeRow, int editor, int rows) {
        // With no keypad, the first tap brings a dialog that OK dismisses. Row r goes on key r so
        // slots can be matched to rows, and multimedia's last row asks for a code, given as 0196.
        start(null);
        tapRow(0);
        ok();
        tapRow(modeRow);
        for (int row = 0; row < rows; row++) {
            options(row);
            tapRow(editor);
            tapRow(row);
            if (row == rows - 1 && editor == MULTIMEDIA) enter("0196", true);
            click(doneOf(editor));
        }
    }

    /**
     * Any editor other than the three named maps to Other's Done button.
     */
    static int doneOf(int editor) {
        return editor == MULTIMEDIA ? R.id.buttonMacroMultiMedia : editor == GAME ? R.id.buttonGameController
                : editor == BACKLIGHTING ? R.id.buttonBacklighting : R.id.buttonOther;
    }

    /** Types into the latest dialog's text boxes and presses OK; tells whether it came back. */
    boolean enter(String values, boolean expectClosed) {
        // Values are split on ';'. The first goes into the first EditText found and the second
        // into child 1 of that box's parent, so only dialogs with up to two boxes laid out that
        // way are handled.
        AlertDialog dialog = dialog();
        String[] parts = values.split(";");
        View root = dialog.getWindow().getDecorView();
        for (int i = 0; i < parts.length; i++) {
            EditText box = (EditText) Screens.find(root, EditText.class);
            if (i == 1) box = (EditText) ((android.view.ViewGroup) box.getParent()).getChildAt(1);
            box.setText(parts[i]);
        }
        ok();
        // A refused entry shows as the dialog staying open.
        assertEquals(!expectClosed, dialog.isShowing());
        return dialog.isShowing();
    }

    int checked() {
        return listOf(screens.top()).getCheckedItemPosition();
    }

    CheckBox box(int id) {
        return (CheckBox) screens.top().findViewById(id);
    }

    @Test
    public void multimediaStoresTheRowAndACustomCodeLowByteFirst() {
        // Row 1 stores twelve bytes, which is 5 + 5 + 2 from its 05 05 header.
        open(0, MULTIMEDIA);
        tapRow(1);
        done(R.id.buttonMacroMultiMedia);
        assertEquals("05 05 FC 03 E1 E9 00 FC 03 E1 00 00", stored(KEY1));

        options(KEY1);
        tapRow(MULTIMEDIA);
        assertEquals(1, checked());
        // Row 23 asks for a code: 12 is refused and 0196 accepted. The code is written low byte
        // first as 96 01, and the header becomes 0A 00.
        tapRow(23);
        enter("12", false);
        enter("0196", true);
        done(R.id.buttonMacroMultiMedia);
        assertEquals("0A 00 FC 03 E1 96 01 FC 03 E1 00 00", stored(KEY1));
        options(KEY1);
        tapRow(MULTIMEDIA);
        assertEquals(23, checked());
    }

    @Test
    public void multimediaCustomRowCancelledKeepsTheRowChosenBefore() {
        open(0, MULTIMEDIA);
        // Cancelling the code dialog must keep row 1 checked, so Done stores row 1's bytes.
        tapRow(1);
        tapRow(23);
        cancel();
        done(R.id.buttonMacroMultiMedia);
        assertTrue(screens.top() instanceof ButtonPage);
        assertEquals("05 05 FC 03 E1 E9 00 FC 03 E1 00 00", stored(KEY1));
    }

    @Test
    public void everyMultimediaRowIsReadBackOnTheRowItWasWrittenFrom() {
        eachRowOnItsOwnKey(0, MULTIMEDIA, 24);
        assertEachKeyReadBackOnItsRow(MacroTypes.MULTIMEDIA, 24);
    }

    @Test
    public void gameControllerStoresFixedRowsAndTheGameButtonAsked() {
        // Row 3 with the box ticked stores seven bytes, and reopening must check both row 3 and
        // the box.
        open(1, GAME);
        tapRow(3);
        box(R.id.checkBoxGameController1).setChecked(true);
        done(R.id.buttonGameController);
        assertEquals("05 00 FB EB 00 EB 08", stored(KEY1));

        options(KEY1);
        tapRow(GAME);
        assertEquals(3, checked());
        assertTrue(box(R.id.checkBoxGameController1).isChecked());
        box(R.id.checkBoxGameController1).setChecked(false);
        // Row 0 asks a value: 41 and an empty entry are refused and 5 accepted. Reopening row 0
        // shows 5 in the box again.
        tapRow(0);
        enter("41", false);
        enter("", false);
        enter("5", true);
        done(R.id.buttonGameController);
        assertEquals("02 02 E8 04 E8 84", stored(KEY1));
        options(KEY1);
        tapRow(GAME);
        assertEquals(0, checked());
        tapRow(0);
        assertEquals("5", ((EditText) Screens.find(dialog().getWindow().getDecorView(), EditText.class)).getText().toString());
    }

    @Test
    public void everyGameControllerRowIsReadBackOnTheRowItWasWrittenFrom() {
        eachRowOnItsOwnKey(1, GAME, 14);
        assertEachKeyReadBackOnItsRow(MacroTypes.GAME, 14);
    }

    @Test
    public void gameControllerAsksAxisValuesFromMinusOneToOne() {
        // Row 11 asks two values from -1 to 1. The 2 is refused, and 0.5 and -1 become 0x40 and
        // 0x80. Row 13 asks one value: -1.5 and a lone minus are refused, and 1 becomes 0x7F.
        open(1, GAME);
        tapRow(11);
        enter("0.5;2", false);
        enter("0.5;-1", true);
        done(R.id.buttonGameController);
        assertEquals("03 00 E9 40 80", stored(KEY1));

        options(KEY1);
        tapRow(GAME);
        assertEquals(11, checked());
        tapRow(13);
        enter("-1.5", false);
        enter("-", false);
        enter("1", true);
        done(R.id.buttonGameController);
        assertEquals("02 00 EA 7F", stored(KEY1));
        options(KEY1);
        tapRow(GAME);
        assertEquals(13, checked());
    }

    @Test
    public void gameControllerReadsSmallNegativeAxisValuesBackUnchanged() {
        // -0.01 is stored as FE on both axes. OK on the reopened, prefilled dialog must write the
        // same bytes, so the shown text reads back to the same value.
        open(1, GAME);
        tapRow(11);
        enter("-0.01;-0.01", true);
        done(R.id.buttonGameController);
        assertEquals("03 00 E9 FE FE", stored(KEY1));
        options(KEY1);
        tapRow(GAME);
        tapRow(11);
        ok();
        done(R.id.buttonGameController);
        assertEquals("03 00 E9 FE FE", stored(KEY1));
    }

    @Test
    public void gameControllerRepeatBoxKeepsTheRowJustChosenAndRepeatsItsOwnAxis() {
        // Row 3 is stored first. After row 12 is picked with 0.5, clicking the box must repeat row
        // 12's EE, not the EB of row 3's stored macro.
        open(1, GAME);
        tapRow(3);
        done(R.id.buttonGameController);
        options(KEY1);
        tapRow(GAME);
        tapRow(12);
        enter("0.5", true);
        click(R.id.checkBoxGameController1);
        done(R.id.buttonGameController);
        assertEquals("05 00 FB EE 40 EE 00", stored(KEY1));
    }

    @Test
    public void gameControllerInMode1WarnsAndCancelClosesTheScreensBeneath() {
        // With mode set to 0 under the open editor, pausing and resuming it raises Unsupported.
        // Cancel must finish the screens down to ModeSelect.
        open(1, GAME);
        Globals.mode = 0;
        screens.stack.get(screens.stack.size() - 1).pause().resume();
        assertEquals("Unsupported", shadowOf(dialog()).getTitle());
        cancel();
        assertTrue(screens.top() instanceof ModeSelect);
    }

    @Test
    public void backlightingStoresEachCommandOneShotOrRepeatAndTheBoxAloneRewritesIt() {
        // The box starts ticked. Row 7 with the box unticked ends in 01, and clicking only the box
        // later rewrites the macro to end in 00.
        open(0, BACKLIGHTING);
        assertTrue(box(R.id.checkBoxBacklighting1).isChecked());
        box(R.id.checkBoxBacklighting1).setChecked(false);
        tapRow(7);
        done(R.id.buttonBacklighting);
        assertEquals("06 00 FC 04 AD 01 01 01", stored(KEY1));
        options(KEY1);
        tapRow(BACKLIGHTING);
        assertEquals(7, checked());
        assertFalse(box(R.id.checkBoxBacklighting1).isChecked());
        click(R.id.checkBoxBacklighting1);
        done(R.id.buttonBacklighting);
        assertEquals("06 00 FC 04 AD 01 01 00", stored(KEY1));
    }

    @Test
    public void everyBacklightingRowIsReadBackOnTheRowItWasWrittenFrom() {
        eachRowOnItsOwnKey(0, BACKLIGHTING, 9);
        assertEachKeyReadBackOnItsRow(MacroTypes.BACKLIGHTING, 9);
    }

    @Test
    public void otherWritesLayerMacrosOnBothLayersAndChecksACustomString() {
        // Row 1 writes eighteen bytes (8 + 8 + 2) on both layers of the first key. Each macro is
        // the body of LAYER_TOGGLE or LAYER_TOGGLE_2 written twice.
        open(0, OTHER);
        tapRow(1);
        done(R.id.buttonOther);
        assertEquals("08 08 FC 02 D5 01 FC 02 BA 80 FC 02 D5 01 FC 02 BA 80", stored(KEY1));
        assertEquals("08 08 FC 02 D5 00 FC 02 BA 40 FC 02 D5 00 FC 02 BA 40", stored(KEY1 + Keypad.LAYER_OFFSET));

        options(KEY1);
        tapRow(OTHER);
        assertEquals(1, checked());
        // 03 00 FC 01 is four bytes where its header gives 3 + 0 + 2 = 5, and it must be refused.
        // The five-byte string is stored as typed.
        tapRow(2);
        enter("03 00 FC 01", false);
        enter("03 00 FC 01 12", true);
        done(R.id.buttonOther);
        assertEquals("03 00 FC 01 12", stored(KEY1));
        options(KEY1);
        tapRow(OTHER);
        assertEquals(2, checked());
    }

    @Test
    public void otherCustomEntryCancelledGoesBackToTheEntryChosenBefore() {
        // Cancelling the custom entry must restore row 0, so Done writes LAYER_TOGGLE.
        open(0, OTHER);
        tapRow(0);
        tapRow(2);
        cancel();
        assertEquals(0, checked());
        done(R.id.buttonOther);
        assertEquals(ButtonPageTest.LAYER_TOGGLE, stored(KEY1));
    }
}
