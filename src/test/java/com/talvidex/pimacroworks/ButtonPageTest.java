/*
 * Tests the key list page, its menus, the program-options chooser and the backlighting screens,
 * driven through AppTestBase and its keypad. Most tests place macro bytes in the keypad's memory,
 * open the page, and act through rows, menu items and dialog buttons. They then check labels,
 * Globals tables, the bytes stored() reads back, or the reports logged since a count taken just
 * before the action. Reports are compared as hex of their first three bytes and in the order they
 * were sent, so both the bytes and the order of sends matter.
 */
package com.talvidex.pimacroworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvidex.pimacroworks.Globals.MacroTypes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The button page, program options and the backlighting screens. */
public class ButtonPageTest extends AppTestBase {

    /**
     * Each is ten bytes, matching the length stored() reads from the 08 00 header (8 + 0 + 2). The
     * two differ only in their sixth and tenth bytes, and tests place them on a key's two layers.
     * MacroEditorsTest also expects the first as what Other's row 0 stores.
     */
    static final String LAYER_TOGGLE = "08 00 FC 02 D5 01 FC 02 BA 80";
    static final String LAYER_TOGGLE_2 = "08 00 FC 02 D5 00 FC 02 BA 40";

    /**
     * Inflating alone gives the resource's defaults; calling onPrepareOptionsMenu lets the
     * activity set item visibility for its current state, which is what the tests check.
     */
    Menu menuOf(Activity activity, int menuRes) {
        RoboMenu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(menuRes, menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * The label a row shows, taken from its adapter item's toString.
     */
    String row(int position) {
        return listOf(screens.top()).getItemAtPosition(position).toString();
    }

    @Test
    public void listsTheKeysWithTheKindOfMacroEachHolds() {
        // The keypad is made first so place() can write into its memory before start() attaches
        // it.
        keypad = new Keypad();
        place(KEY1, "03 00 04 FE 04");
        buttonPage(keypad);
        // A text macro on the first slot adds its kind to the row label, while a key without a
        // macro keeps the bare name.
        assertEquals("Key 1 - Text", row(0));
        assertEquals("Key 2", row(1));
    }

    @Test
    public void eachFamilyShowsItsOwnKeysAndTheFootPedalBeeps() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 100 ms duration, and the create listener collects each
        // player's shadow so the beep can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        buttonPage(new Keypad(1200));
        // A keypad built with 1200 lists three rows, and the beep starts as the page opens.
        assertEquals(3, listOf(screens.top()).getCount());
        assertEquals("Left pedal", row(0));
        assertEquals(R.raw.beep, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Advancing past the 100 ms clip must leave the player in END, the state a MediaPlayer
        // reaches only after release().
        screens.advance(200);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // devicepid is changed before the page is finished and reopened from row 0 of the screen
        // beneath, so the new page counts its rows from the new value: 12 for 1192 and 24 for
        // 1180.
        Globals.devicepid = 1192;
        screens.top().finish();
        screens.settle();
        tapRow(0);
        assertEquals(12, listOf(screens.top()).getCount());

        Globals.devicepid = 1180;
        screens.top().finish();
        screens.settle();
        tapRow(0);
        assertEquals(24, listOf(screens.top()).getCount());
    }

    @Test
    public void resumingWithTheWideInterfaceChangesModeThenRereadsTheKeypad() {
        start(new Keypad());
        tapRow(0);
        // The count is taken after the first tap, so only the second tap's reports are compared.
        // One report goes out at once, and the other two follow only after reenumerate() runs the
        // two-second steps and the re-read.
        int before = keypad.log.size();
        tapRow(0);
        assertEquals(Arrays.asList("CC 01 00"), reportsSince(before));
        reenumerate();
        assertEquals(Arrays.asList("CC 01 00", "D6 00 00", "BF 20 00"), reportsSince(before));
    }

    @Test
    public void layerItemsShowOnlyWithALayerMacroAndRelabelTheList() {
        keypad = new Keypad();
        // The first key's layer-0 slot and its slot one layer offset higher both hold a layer
        // macro, while slot 1 holds a text macro on layer 0 only.
        place(KEY1, LAYER_TOGGLE);
        place(KEY1 + Keypad.LAYER_OFFSET, LAYER_TOGGLE_2);
        place(1, "03 00 04 FE 04");
        ButtonPage page = buttonPage(keypad);
        // The red item is offered only because a layer macro was read.
        assertTrue(menuOf(page, R.menu.activity_button_page).findItem(R.id.item1red).isVisible());
        menu(R.id.item1red);
        assertEquals("Layer: Red", ((TextView) page.findViewById(R.id.textViewButtonPageLayer)).getText().toString());
        // Under red, key 2's row lacks the text label that green shows for the macro placed on
        // slot 1.
        assertEquals("Key 2", row(1));
        menu(R.id.item1green);
        assertEquals("Key 2 - Text", row(1));

        // Blanking the first key in Globals and resuming must hide the layer items, and the layer
        // menu then answers with a No layers dialog.
        Globals.myMacroTable[KEY1] = "";
        Globals.myMacroTypes[KEY1] = MacroTypes.BLANK;
        page.onResume();
        assertFalse(menuOf(page, R.menu.activity_button_page).findItem(R.id.item1green).isVisible());
        menu(R.id.menu_settingsbuttonpagelayer);
        assertEquals("No layers", shadowOf(dialog()).getTitle());
    }

    @Test
    public void resetToFactorySendsTheResetReportsAndClearsEveryMacroOnOk() {
        keypad = new Keypad();
        place(KEY1, "03 00 04 FE 04");
        buttonPage(keypad);
        int before = keypad.log.size();
        menu(R.id.menu_main2);
        // Cancel must leave both the Globals table and the report log untouched.
        cancel();
        assertEquals("03 00 04 FE 04", Globals.myMacroTable[KEY1]);
        assertEquals(0, reportsSince(before).size());

        menu(R.id.menu_main2);
        ok();
        // On OK these four reports must go out first, in this order; only the first four are
        // compared. The key is then blank in Globals, in the keypad's memory and on its row.
        assertEquals(Arrays.asList("BB 80 80", "B6 00 00", "B6 01 00", "C7 01 00"), reportsSince(before).subList(0, 4));
        assertEquals(MacroTypes.BLANK, Globals.myMacroTypes[KEY1]);
        assertEquals("", stored(KEY1));
        assertEquals("Key 1", row(0));
    }

    @Test
    public void clearAllClearsEveryMacroAndWritesTheKeypad() {
        keypad = new Keypad();
        place(KEY1, "03 00 04 FE 04");
        buttonPage(keypad);
        // Clear all, confirmed with OK, must empty both the Globals entry and the keypad's key map
        // entry.
        menu(R.id.menu_settingsbuttonpage1);
        ok();
        assertEquals("", Globals.myMacroTable[KEY1]);
        assertEquals("", stored(KEY1));
    }

    @Test
    public void refreshReadsTheKeypadAgain() {
        buttonPage(new Keypad());
        // Reading once more before placing the macro means only the refresh below can see it.
        reenumerate();
        place(KEY1, "03 00 04 FE 04");
        // Resetting macrosread, as reenumerate() does, makes awaitRead() wait for the read the
        // refresh starts.
        Globals.macrosread = false;
        menu(R.id.menu_main3);
        screens.awaitRead();
        assertEquals("03 00 04 FE 04", Globals.myMacroTable[KEY1]);
        assertEquals(MacroTypes.TEXT, Globals.myMacroTypes[KEY1]);
        // The refresh must not leave a second receiver behind; exactly one registered receiver
        // must match the permission action.
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.matchAction("com.talvidex.pimacroworks.USB_PERMISSION")) receivers++;
        }
        assertEquals(1, receivers);
    }

    /** The threads now running the app's polling loop. */
    static Set<Thread> pollingThreads() {
        Set<Thread> out = new HashSet<>();
        // Any thread with a frame in a nested or anonymous class of USBStuffApplication counts,
        // and the set keeps each thread once however many such frames it has.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(USBStuffApplication.class.getName() + "$")) out.add(thread.getKey());
            }
        }
        return out;
    }

    @Test
    public void refreshWithTheKeypadGoneEndsThePollingThread() {
        // Threads left by earlier tests in the same JVM are removed, so exactly one new polling
        // thread must appear with this page.
        Set<Thread> earlier = pollingThreads();
        buttonPage(new Keypad());
        Set<Thread> polling = pollingThreads();
        polling.removeAll(earlier);
        assertEquals(1, polling.size());
        Thread thread = polling.iterator().next();
        // With the keypad detached, the refresh must let that thread end; the test waits up to 100
        // times 100 ms for it.
        keypad.detach();
        menu(R.id.menu_main3);
        for (int i = 0; i < 100 && thread.isAlive(); i++) Screens.sleep(100);
        assertFalse(thread.isAlive());
    }

    @Test
    public void copyWritesTheMacrosReadFromOneKeypadIntoAnother() {
        keypad = new Keypad();
        place(KEY1, "03 00 04 FE 04");
        buttonPage(keypad);
        // The first keypad is read once more, so its macros are held before it is swapped for an
        // empty keypad.
        reenumerate();
        keypad.detach();
        keypad = new Keypad().attach();
        // Copy confirmed with OK must write the held macros into the new keypad's memory.
        menu(R.id.menu_main4);
        ok();
        assertEquals("03 00 04 FE 04", stored(KEY1));
        // A second and a half of real time and two seconds of looper time pass before commands()
        // must hold 0xCC. Reading the new keypad again must then yield the copied macro.
        Screens.sleep(1500);
        screens.advance(2000);
        awaitKeypad();
        assertTrue(keypad.commands().contains(0xcc));
        reenumerate();
        assertEquals("03 00 04 FE 04", Globals.myMacroTable[KEY1]);
    }

    @Test
    public void backlightingOpensItsScreenWhereSupportedAndWarnsElsewhere() {
        buttonPage(new Keypad());
        // With the default keypad the item opens BacklightingSelect.
        menu(R.id.menu_main1);
        assertTrue(screens.top() instanceof BacklightingSelect);

        // Two finishes close BacklightingSelect and the page, and row 0 rebuilds the page under
        // pid 1192. There the same item must give an Unsupported dialog, and still does after
        // menu_main2 is confirmed.
        Globals.devicepid = 1192;
        screens.top().finish();
        screens.settle();
        screens.top().finish();
        screens.settle();
        tapRow(0);
        menu(R.id.menu_main1);
        assertEquals("Unsupported", shadowOf(dialog()).getTitle());
        ok();
        menu(R.id.menu_main2);
        ok();
        menu(R.id.menu_main1);
        assertTrue(screens.top() instanceof ButtonPage);
        assertEquals("Unsupported", shadowOf(dialog()).getTitle());
    }

    @Test
    public void programOptionsOpensEditorsDisablesTheRowTheModeLacksAndChecksTheKind() {
        keypad = new Keypad();
        place(KEY1, "05 00 FC 03 E1 CD 00 FC 03 E1 00 00");
        // Once this macro is read, mode must be 1. The first key's options must check row 3 and
        // disable row 0.
        buttonPage(keypad);
        assertEquals(1, Globals.mode);
        ListView rows = listOf(options(0));
        assertEquals(3, rows.getCheckedItemPosition());
        assertFalse(rows.getChildAt(0).isEnabled());
        // Tapping the disabled row leaves ProgramOptions on top, while row 2 opens the game
        // controller editor.
        tapRow(0);
        assertTrue(screens.top() instanceof ProgramOptions);
        tapRow(2);
        assertTrue(screens.top() instanceof MacroGameController);
        // The kill flags go back to false, their value after freshGlobals, before the two screens
        // above the page are finished.
        Globals.killprogramoptions = Globals.killbuttonpage = false;

        Globals.mode = 0;
        screens.top().finish();
        screens.settle();
        screens.top().finish();
        screens.settle();
        // Under mode 0 the blank second key has row 6 checked, and row 2 is the disabled one.
        rows = listOf(options(1));
        assertEquals(6, rows.getCheckedItemPosition());
        assertFalse(rows.getChildAt(2).isEnabled());
        Class<?>[] editors = {MacroSimpleText.class, MouseOptions.class, ProgramOptions.class, MacroMultiMedia.class,
                MacroBacklighting.class, Other.class};
        for (int i = 0; i < editors.length; i++) {
            tapRow(i);
            assertEquals(editors[i], screens.top().getClass());
            // Row 2 is disabled here, so its tap leaves ProgramOptions on top. It is not finished,
            // which keeps the list in place for the next tap.
            if (i != 2) screens.top().finish();
            screens.settle();
        }
    }

    @Test
    public void clearRowClearsBothLayersOfALayerMacroAndWritesTheKeypad() {
        keypad = new Keypad();
        place(KEY1, LAYER_TOGGLE);
        place(KEY1 + Keypad.LAYER_OFFSET, LAYER_TOGGLE_2);
        buttonPage(keypad);
        options(0);
        // Row 6 clears the key and returns to the page. The slots on both layers must be blank in
        // Globals and in memory, though only one was chosen.
        tapRow(6);
        assertTrue(screens.top() instanceof ButtonPage);
        assertEquals(MacroTypes.BLANK, Globals.myMacroTypes[KEY1 + Keypad.LAYER_OFFSET]);
        assertEquals("", stored(KEY1));
        assertEquals("", stored(KEY1 + Keypad.LAYER_OFFSET));
    }

    @Test
    public void modeItemChangesTheKeypadsModeOrOnlyTheListWithoutOne() {
        buttonPage(new Keypad());
        // After one more read, the first mode item must be visible and the second hidden. Choosing
        // the first and pressing OK sets mode 1 and sends one report; the re-read then sets
        // devtype 1 and sends two more.
        reenumerate();
        ProgramOptions options = options(0);
        Menu menu = menuOf(options, R.menu.activity_program_options);
        assertTrue(menu.findItem(R.id.menu_settingsprogramoptions).isVisible());
        assertFalse(menu.findItem(R.id.menu_settingsprogramoptions2).isVisible());
        int before = keypad.log.size();
        menu(R.id.menu_settingsprogramoptions);
        ok();
        assertEquals(1, Globals.mode);
        assertEquals(Arrays.asList("CC 02 00"), reportsSince(before));
        reenumerate();
        assertEquals(1, Globals.devtype);
        assertEquals(Arrays.asList("CC 02 00", "D6 00 00", "BF 20 00"), reportsSince(before));
    }

    @Test
    public void modeItemWithoutKeypadRedrawsTheListForTheNewMode() {
        // Without a keypad, Start brings a dialog that OK dismisses before row 0 is picked. After
        // the mode change the list must be redrawn with row 0 disabled and row 2 enabled.
        start(null);
        tapRow(0);
        ok();
        tapRow(0);
        ProgramOptions options = options(0);
        Menu menu = menuOf(options, R.menu.activity_program_options);
        assertTrue(menu.findItem(R.id.menu_settingsprogramoptions).isVisible());
        menu(R.id.menu_settingsprogramoptions);
        ok();
        assertEquals(1, Globals.mode);
        assertFalse(listOf(options).getChildAt(0).isEnabled());
        assertTrue(listOf(options).getChildAt(2).isEnabled());
    }

    @Test
    public void backlightingSelectSendsBankIntensityAndDoneReports() {
        buttonPage(new Keypad());
        menu(R.id.menu_main1);
        // Row 0 opens SetupBacklighting and row 1 SetupBacklightingRed; each is finished to return
        // to the select screen.
        tapRow(0);
        assertTrue(screens.top() instanceof SetupBacklighting);
        screens.top().finish();
        screens.settle();
        tapRow(1);
        assertTrue(screens.top() instanceof SetupBacklightingRed);
        screens.top().finish();
        screens.settle();

        // Menu items 1 to 4 and 6 must send their reports in this order. Item 6 opens a dialog
        // whose seek bar sets the last byte, so 200 gives 0xC8. Done adds C7 01 00 and returns to
        // the page.
        int before = keypad.log.size();
        menu(R.id.menu_setupbacklighting1);
        menu(R.id.menu_setupbacklighting2);
        menu(R.id.menu_setupbacklighting3);
        menu(R.id.menu_setupbacklighting4);
        menu(R.id.menu_setupbacklighting6);
        ((SeekBar) Screens.find(dialog().getWindow().getDecorView(), SeekBar.class)).setProgress(200);
        ok();
        click(R.id.buttonBacklightingSelect);
        assertEquals(Arrays.asList("B6 00 FF", "B6 00 00", "B6 01 FF", "B6 01 00", "BB 80 C8", "C7 01 00"),
                reportsSince(before).subList(0, 6));
        assertTrue(screens.top() instanceof ButtonPage);
    }

    @Test
    public void tickingABacklightSendsItsScanCodeAndTheTicksAreKept() {
        buttonPage(new Keypad());
        menu(R.id.menu_main1);
        tapRow(1);
        int before = keypad.log.size();
        // In the red screen, tapping row 7 sends one report with 0x29 as its middle byte.
        tapRow(7);
        assertEquals(Arrays.asList("B5 29 00"), reportsSince(before));
        // Reopening shows row 7 unticked and row 6 still ticked, so the change was kept; tapping
        // row 7 again sends 01 as the last byte.
        screens.top().finish();
        screens.settle();
        tapRow(1);
        ListView red = listOf(screens.top());
        assertFalse(red.isItemChecked(7));
        assertTrue(red.isItemChecked(6));
        tapRow(7);
        assertEquals("B5 29 01", reportsSince(before).get(1));

        screens.top().finish();
        screens.settle();
        // In SetupBacklighting, row 2 sends 02 as its middle byte.
        tapRow(0);
        tapRow(2);
        assertEquals("B5 02 00", reportsSince(before).get(2));
    }
}
