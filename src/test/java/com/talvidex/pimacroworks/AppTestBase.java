package com.talvidex.pimacroworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.talvidex.pimacroworks.Globals.MacroTypes;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the app from MainActivity as the start does, with a fresh Globals and keypad. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The scan code of the first xk24 key, so its slot on layer 0. */
    static final int KEY1 = 0;

    Keypad keypad;
    Screens screens;
    private int nextAddress = 0x400;

    @Before
    public void freshGlobals() {
        Globals.mode = -1;
        Globals.devtype = -1;
        Globals.startingtype = -1;
        Globals.devicepid = -1;
        Globals.deviceloaded = 1180;
        Globals.macrosread = false;
        Globals.macrosfound = false;
        Globals.layersfound = false;
        Globals.hassplat = false;
        Globals.copying = false;
        Globals.layer = 0;
        Globals.button = 0;
        Globals.Layer2Offset = 208;
        Globals.mousecal = 3;
        Globals.killprogramoptions = Globals.killmouseoptions = Globals.killsimpletext = false;
        Globals.killtouchswipe = Globals.killlayerselect = Globals.killbuttonpage = false;
    }

    /** Attaches the keypad (none when null), starts the app and lets it read the keypad. */
    Screens start(Keypad attached) {
        keypad = attached == null ? null : attached.attach();
        screens = Screens.launch();
        return attached == null ? screens : screens.awaitRead();
    }

    /** Starts with a keypad, then opens Start, choosing mode 1 when it holds no macros. */
    ButtonPage buttonPage(Keypad attached) {
        start(attached);
        tapRow(0);
        if (screens.top() instanceof ModeSelect) tapRow(0);
        return (ButtonPage) screens.top();
    }

    /** Opens ProgramOptions for a key on the button page. */
    ProgramOptions options(int key) {
        shadowOf(listOf(screens.top())).performItemClick(key);
        screens.settle();
        return (ProgramOptions) screens.top();
    }

    /** Places a macro for a slot in the keypad's memory, as the app writes it. */
    void place(int slot, String macro) {
        String[] bytes = macro.split(" ");
        keypad.memory[Keypad.KEY_MAP_START + 2 * slot] = (byte) nextAddress;
        keypad.memory[Keypad.KEY_MAP_START + 2 * slot + 1] = (byte) (nextAddress >> 8);
        for (String b : bytes) keypad.memory[nextAddress++] = (byte) Integer.parseInt(b, 16);
    }

    /** The macro the keypad's memory holds for a slot, "" when its key map entry is empty. */
    String stored(int slot) {
        awaitKeypad();
        byte[] m = keypad.memory;
        int address = (m[Keypad.KEY_MAP_START + 2 * slot] & 0xff) + 256 * (m[Keypad.KEY_MAP_START + 2 * slot + 1] & 0xff);
        if (address == 0) return "";
        int length = (m[address] & 0xff) + (m[address + 1] & 0xff) + 2;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(i == 0 ? "" : " ").append(Globals.BinToHex(m[address + i]));
        return out.toString();
    }

    /** The reports the keypad got since the given count, as hex of their first three bytes. */
    List<String> reportsSince(int count) {
        awaitKeypad();
        List<String> out = new ArrayList<>();
        synchronized (keypad.log) {
            for (byte[] r : keypad.log.subList(count, keypad.log.size())) {
                out.add(Globals.BinToHex(r[0]) + " " + Globals.BinToHex(r[1]) + " " + Globals.BinToHex(r[2]));
            }
        }
        return out;
    }

    /** Types the macro table as a read of the keypad does; each of the first keys is on its own row. */
    void assertEachKeyReadBackOnItsRow(MacroTypes kind, int rows) {
        Globals.startingtype = 0;
        Arrays.fill(Globals.myMacroIndex, -1);
        ((USBStuffApplication) RuntimeEnvironment.getApplication()).AssignMacroTypes();
        for (int row = 0; row < rows; row++) {
            int slot = Globals.buttonscancodes[row];
            assertEquals(kind, Globals.myMacroTypes[slot]);
            assertEquals(Globals.myMacroTable[slot], row, Globals.myMacroIndex[slot]);
        }
    }

    /** Waits until the keypad has taken every report sent so far. */
    void awaitKeypad() {
        int heard = -1;
        while (heard != keypad.log.size()) {
            heard = keypad.log.size();
            Screens.sleep(100);
        }
    }

    /** Lets the app's two-second steps run and the keypad be read again. */
    void reenumerate() {
        Globals.macrosread = false;
        screens.advance(2000).awaitRead();
    }

    /** Presses an editor's Done; back on the button page, waits out its mode change and re-read. */
    void done(int id) {
        click(id);
        if (keypad != null && screens.top() instanceof ButtonPage) reenumerate();
    }

    void tapRow(int row) {
        shadowOf(listOf(screens.top())).performItemClick(row);
        screens.settle();
    }

    void menu(int id) {
        assertTrue(shadowOf(screens.top()).clickMenuItem(id));
        screens.settle();
    }

    void click(int id) {
        screens.top().findViewById(id).performClick();
        screens.settle();
    }

    AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    void answer(int which) {
        AlertDialog dialog = dialog();
        dialog.getButton(which).performClick();
        screens.settle();
    }

    void ok() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    void cancel() {
        answer(DialogInterface.BUTTON_NEGATIVE);
    }

    static ListView listOf(Activity activity) {
        return (ListView) Screens.find(activity.getWindow().getDecorView(), ListView.class);
    }
}
