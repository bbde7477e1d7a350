package com.talvidex.pimacroworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.talvidex.pimacroworks.Globals.MacroTypes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The start, the main menu, About, Help and mode select, and the read and write of macros. */
public class StartTest extends AppTestBase {

    USBStuffApplication app() {
        return (USBStuffApplication) RuntimeEnvironment.getApplication();
    }

    /** Drops the keypad and enumerates it again, as the app's mode change does. */
    void reread() {
        // The flag is cleared after the old device is dropped and before enumerating. Otherwise
        // awaitRead, which loops until Globals.macrosread is true, would return at once on the
        // earlier read's flag.
        app().KillDevice();
        Globals.macrosread = false;
        app().Enumerate();
        screens.awaitRead();
    }

    @Test
    public void readsTheKeypadsMacrosAtStartAndAgainAfterReenumerating() {
        Keypad blank = new Keypad();
        keypad = blank;
        place(KEY1, "03 00 04 FE 04");
        start(blank);
        assertEquals("03 00 04 FE 04", Globals.myMacroTable[KEY1]);
        assertEquals(MacroTypes.TEXT, Globals.myMacroTypes[KEY1]);

        // These bytes are placed after the first read, so the next assertions pass only if reread
        // fetched the keypad's memory again.
        place(KEY1, "03 00 05 FE 05");
        reread();
        assertEquals("03 00 05 FE 05", Globals.myMacroTable[KEY1]);
        assertEquals(MacroTypes.TEXT, Globals.myMacroTypes[KEY1]);
    }

    @Test
    public void withoutKeypadStartWarnsThenCancelStaysAndOkOpensModeSelect() {
        start(null);
        tapRow(0);
        assertEquals("No X-keys found", shadowOf(dialog()).getTitle());
        // Cancel leaves MainActivity on top. Tapping the row again shows the warning anew, and OK
        // goes on to ModeSelect anyway.
        cancel();
        assertTrue(screens.top() instanceof MainActivity);
        tapRow(0);
        ok();
        assertTrue(screens.top() instanceof ModeSelect);
    }

    @Test
    public void startOpensModeSelectWithoutMacrosAndButtonPageWithThem() {
        start(new Keypad());
        tapRow(0);
        assertTrue(screens.top() instanceof ModeSelect);

        // finish only marks the activity; settle then takes it off Screens' stack and resumes
        // MainActivity, so tapRow reaches the main menu.
        screens.top().finish();
        screens.settle();
        place(KEY1, "03 00 04 FE 04");
        reread();
        tapRow(0);
        assertTrue(screens.top() instanceof ButtonPage);
    }

    @Test
    public void aboutShowsItsTextHelpShowsItsPageAndExitCloses() {
        start(new Keypad());
        tapRow(1);
        assertTrue(screens.top() instanceof DisplayAboutBox);
        assertTrue(((TextView) Screens.find(screens.top().getWindow().getDecorView(), TextView.class)).getText().length() > 0);
        screens.top().finish();
        screens.settle();

        tapRow(2);
        WebView help = (WebView) screens.top().findViewById(R.id.webviewHelp);
        assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
        click(R.id.button1);
        assertTrue(screens.top() instanceof MainActivity);

        tapRow(3);
        // Exit finishes MainActivity, and once Screens has closed it the stack is empty and top
        // gives null.
        assertEquals(null, screens.top());
    }

    @Test
    public void modeSelectSetsTheModeOpensButtonPageAndChecksTheRowOnReturn() {
        start(new Keypad());
        tapRow(0);
        tapRow(1);
        assertEquals(1, Globals.mode);
        assertTrue(screens.top() instanceof ButtonPage);
        screens.top().finish();
        screens.settle();
        // Back on ModeSelect, the row picked before is the checked one.
        assertEquals(1, listOf(screens.top()).getCheckedItemPosition());
    }

    @Test
    public void writtenMacrosComeBackTheSameThroughTheRead() {
        start(new Keypad());
        Globals.myMacroTable[KEY1] = "03 00 04 FE 04";
        // longer than one 32-byte report
        Globals.myMacroTable[29] = "1B 00 E1 0B FE 0B FE E1 0C FE 0C 1E FE 1E E1 0B FE 0B FE E1 0C FE 0C 1E FE 1E 04 FE 04";
        Globals.myMacroTable[Keypad.LAYER_OFFSET + 1] = "08 00 FC 02 D5 00 FC 02 BA 40";
        Globals.myMacroTable[5] = "00 00 00 00";
        app().WriteMacros();
        awaitKeypad();
        // A copy is kept because reread refills Globals.myMacroTable, and a comparison with the
        // table itself could not fail.
        String[] written = Globals.myMacroTable.clone();

        reread();
        for (int slot = 0; slot < Globals.MAX_ADDRESSES; slot++) {
            // A slot written as four zero bytes reads back as an empty string, so slot 5 is
            // compared to that; every other slot must match exactly.
            String expected = written[slot].equals("00 00 00 00") ? "" : written[slot];
            assertEquals("slot " + slot, expected, Globals.myMacroTable[slot]);
        }
    }

    @Test
    public void macrosEndingPastTheMemoryAreNotWritten() {
        start(new Keypad());
        Globals.myMacroTable[KEY1] = "03 00 04 FE 04";
        // starts well inside the 3584 bytes, 864 + 5, and ends 5 bytes past them
        Globals.myMacroTable[5] = String.join(" ", Collections.nCopies(2720, "04"));
        // Counting from the log's size here lets reportsSince see only what this WriteMacros
        // sends. Zero then means the oversized table was refused before any byte went out.
        int before = keypad.log.size();
        app().WriteMacros();
        assertEquals("Memory Limitation", shadowOf(dialog()).getTitle());
        assertEquals(0, reportsSince(before).size());
    }

    @Test
    public void assignMacroTypesGivesEachKindOfMacroItsKind() {
        start(new Keypad());
        String[] macros = {"03 00 04 FE 04", "04 00 FB 04 FE 04", "02 02 E8 04 E8 84", "05 00 FC 03 E1 CD 00 FC 03 E1 00 00",
                "05 00 F0 00 FE F0 00", "0F 00 F3 01 C0 01 C0 F3 10 00 10 00 F0 00 FE F0 00", "03 00 FC 01 B8",
                "08 00 FC 02 D5 01 FC 02 BA 80", "03 00 FC 01 12", "00 00 00 00", "02 00 FD 0A"};
        MacroTypes[] kinds = {MacroTypes.TEXT, MacroTypes.TEXT, MacroTypes.GAME, MacroTypes.MULTIMEDIA,
                MacroTypes.MOUSER, MacroTypes.MOUSEA, MacroTypes.BACKLIGHTING, MacroTypes.OTHER, MacroTypes.OTHER,
                MacroTypes.BLANK, MacroTypes.OTHER};
        int[] rows = {-1, -1, 0, 0, 0, 0, 0, 0, 2, -1, 2};
        for (int i = 0; i < macros.length; i++) Globals.myMacroTable[i] = macros[i];
        app().AssignMacroTypes();
        for (int i = 0; i < macros.length; i++) {
            assertEquals(macros[i], kinds[i], Globals.myMacroTypes[i]);
            assertEquals(macros[i], rows[i], Globals.myMacroIndex[i]);
        }
        assertTrue(Globals.layersfound && Globals.foundtext && Globals.foundgame);
    }

    @Test
    public void hexToBinGivesMinusOneOnBadInput() {
        // Spaces around the digits are allowed, so " 1F " gives 31. A non-hex digit, the empty
        // string and null each give -1.
        assertEquals(31, Globals.HexToBin(" 1F "));
        assertEquals(-1, Globals.HexToBin("G1"));
        assertEquals(-1, Globals.HexToBin(""));
        assertEquals(-1, Globals.HexToBin(null));
    }
}
