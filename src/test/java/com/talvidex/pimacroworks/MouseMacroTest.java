/*
 * Tests the mouse editors. MouseOptions leads to a relative editor, which stores moves with an
 * optional repeat, and to an absolute screen. The absolute screen must be calibrated by a touch
 * before it offers touch and swipe editors. Tests compare the keypad's logged reports and the
 * bytes stored() reads, and reopen editors to check that the read-back macro selects the same row.
 */
package com.talvidex.pimacroworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvidex.pimacroworks.Globals.MacroTypes;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Relative mouse macros, and absolute ones by touch and by swipe. */
public class MouseMacroTest extends AppTestBase {

    /**
     * MouseOptions' row in ProgramOptions.
     */
    static final int MOUSE = 1;

    /** Opens MouseOptions for the first key, with a keypad read and the button page settled. */
    void openMouse() {
        // The mode screen appears only when the keypad holds no macros, so it is answered only
        // then.
        if (keypad == null) keypad = new Keypad();
        start(keypad);
        tapRow(0);
        if (screens.top() instanceof ModeSelect) tapRow(0);
        reenumerate();
        options(KEY1);
        tapRow(MOUSE);
    }

    /** Opens the absolute screen and calibrates it with a touch at x = 200: four pixels a count. */
    void calibrated() {
        openMouse();
        tapRow(1);
        // A touch at x = 200 sets mousecal to 4, and later expectations divide touch points by it.
        touch(R.id.mouseabslayout, MotionEvent.ACTION_DOWN, 200, 300);
    }

    void touch(int id, int action, float x, float y) {
        // Down time and event time are both 0, and the event goes straight to the view by id.
        screens.top().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        screens.settle();
    }

    void mickeys(String count) {
        // Types the count into the dialog's first box and presses OK; a refused count leaves the
        // dialog open.
        AlertDialog dialog = dialog();
        ((EditText) Screens.find(dialog.getWindow().getDecorView(), EditText.class)).setText(count);
        ok();
    }

    int checked() {
        return listOf(screens.top()).getCheckedItemPosition();
    }

    @Test
    public void mouseOptionsOpensRelativeOrAbsoluteAndChecksTheKeysKind() {
        keypad = new Keypad();
        // This macro reads back as relative, so row 0 is checked.
        place(KEY1, "05 00 F0 00 FE F0 00");
        openMouse();
        assertEquals(0, checked());
        tapRow(0);
        assertTrue(screens.top() instanceof MouseRelative);
        screens.top().finish();
        screens.settle();
        tapRow(1);
        assertTrue(screens.top() instanceof MouseAbsolute);
    }

    @Test
    public void relativeAsksForMickeysAndDoneStoresTheMoveWithRepeat() {
        openMouse();
        tapRow(0);
        // Row 2 needs no count; its macro, 2 + 3 + 2 bytes, is stored on Done.
        tapRow(2);
        done(R.id.buttonMouseRelative1);
        assertEquals("02 03 F0 00 FE F0 00", stored(KEY1));

        options(KEY1);
        tapRow(MOUSE);
        tapRow(0);
        assertEquals(2, checked());
        // Row 3 asks for a count: 200 is refused and 20 accepted. With the box clicked, the move
        // is stored as F4 EC, where 0xEC is -20 as a signed byte.
        tapRow(3);
        mickeys("200");
        assertTrue(dialog().isShowing());
        mickeys("20");
        click(R.id.checkBoxMouseRelative1);
        done(R.id.buttonMouseRelative1);
        assertEquals("05 00 FB F4 EC F4 00", stored(KEY1));

        options(KEY1);
        tapRow(MOUSE);
        tapRow(0);
        assertEquals(3, checked());
        assertTrue(((CheckBox) screens.top().findViewById(R.id.checkBoxMouseRelative1)).isChecked());
        // Row 5's dialog opens with the kept 20. Cancelling it leaves row 3 checked, and Done
        // writes the same bytes again.
        tapRow(5);
        assertEquals("20", ((EditText) Screens.find(dialog().getWindow().getDecorView(), EditText.class)).getText().toString());
        cancel();
        assertEquals(3, checked());
        done(R.id.buttonMouseRelative1);
        assertEquals("05 00 FB F4 EC F4 00", stored(KEY1));
    }

    @Test
    public void everyRelativeRowIsReadBackOnTheRowItWasWrittenFrom() {
        start(null);
        tapRow(0);
        ok();
        tapRow(0);
        for (int row = 0; row < 9; row++) {
            options(row);
            tapRow(MOUSE);
            tapRow(0);
            tapRow(row);
            // Rows 3 and up ask for a count, given as 10.
            if (row > 2) mickeys("10");
            click(R.id.buttonMouseRelative1);
        }
        assertEachKeyReadBackOnItsRow(MacroTypes.MOUSER, 9);
    }

    @Test
    public void absoluteCalibratesTheKeypadsPointerThenOffersTouchAndSwipe() {
        openMouse();
        int before = keypad.log.size();
        // Tapping absolute sends eight reports before any touch. Its list stays empty until the
        // calibrating touch sets mousecal to 4.
        tapRow(1);
        assertEquals(Arrays.asList("CD 00 01", "CD 00 00", "CD 00 32", "CD 00 00", "CD 01 00", "CD 00 00", "CD 00 01", "CD 00 00"),
                reportsSince(before));
        assertEquals(0, listOf(screens.top()).getCount());
        touch(R.id.mouseabslayout, MotionEvent.ACTION_DOWN, 200, 300);
        assertEquals(4, Globals.mousecal);
        tapRow(0);
        assertTrue(screens.top() instanceof MouseAbsTouch);
        screens.top().finish();
        screens.settle();
        tapRow(1);
        assertTrue(screens.top() instanceof MouseAbsSwipe);
    }

    @Test
    public void touchMovesThePointerArrowsAndKeysNudgeItAndDoneStoresThePoint() {
        calibrated();
        tapRow(0);
        int before = keypad.log.size();
        // At four pixels a count, x = 400 gives 100, the 0x64 in the third report.
        touch(R.id.mouseabstouchlayout, MotionEvent.ACTION_DOWN, 400, 200);
        assertEquals(Arrays.asList("CD 00 01", "CD 00 00", "CD 00 64", "CD 00 00"), reportsSince(before));

        // The arrow button and the S key are each held for 200 ms of real time. Both saved
        // coordinates must then end past the touch's 100 and 50 (y = 200 / 4).
        touch(R.id.buttonMouseAbsTouch5, MotionEvent.ACTION_DOWN, 1, 1);
        Screens.sleep(200);
        touch(R.id.buttonMouseAbsTouch5, MotionEvent.ACTION_UP, 1, 1);
        screens.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        Screens.sleep(200);
        screens.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        Screens.sleep(50);
        MouseAbsTouch touch = (MouseAbsTouch) screens.top();
        assertTrue(touch.savex > 100 && touch.savey > 50);
        // Only each value's low byte is kept, so the expected bytes, with 00 as the high byte,
        // hold only for values under 256.
        String x = Globals.BinToHex((byte) touch.savex), y = Globals.BinToHex((byte) touch.savey);
        done(R.id.buttonMouseAbsTouch1);
        assertEquals("0F 00 F3 01 C0 01 C0 F3 " + x + " 00 " + y + " 00 F0 00 FE F0 00", stored(KEY1));

        options(KEY1);
        tapRow(MOUSE);
        assertEquals(1, checked());
        // After recalibrating, the touch row must send the stored x as its third report.
        tapRow(1);
        touch(R.id.mouseabslayout, MotionEvent.ACTION_DOWN, 200, 300);
        before = keypad.log.size();
        tapRow(0);
        List<String> moves = reportsSince(before);
        assertEquals("CD 00 " + x, moves.get(2));
    }

    @Test
    public void swipeCapturesAFlingAndDoneStoresItAndClosesTheScreensBeneath() {
        calibrated();
        tapRow(1);
        // Down at x = 100 and up at x = 300, along y = 300, make a fling. Its stored start point
        // F3 19 00 4B 00 is 25 and 75, that point divided by four.
        screens.top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        screens.top().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        screens.top().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals("Swipe Captured", ShadowToast.getTextOfLatestToast());
        // Done must close every screen down to the button page, and the key reads back as MOUSEA
        // on row 1, the swipe row.
        done(R.id.buttonMouseAbsSwipe1);
        assertTrue(screens.top() instanceof ButtonPage);
        assertEquals("37 00 F3 01 C0 01 C0 F3 00 00 00 00 F3 19 00 4B 00 F3 00 00 00 00 F0 00 F3 07 00 00 00 F3 00 00 00 00"
                + " F3 0E 00 00 00 F3 00 00 00 00 F3 1C 00 00 00 F3 00 00 00 00 FE F0 00", stored(KEY1));
        assertEquals(MacroTypes.MOUSEA, Globals.myMacroTypes[KEY1]);
        assertEquals(1, Globals.myMacroIndex[KEY1]);
    }
}
