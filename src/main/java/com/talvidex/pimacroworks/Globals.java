/*
 * Shared static state and small helpers for the app. The macro arrays (myMacroTable, myMacroIndex,
 * myMacroTypes) are parallel and indexed by a slot, which is a button's scan code plus layer times
 * Layer2Offset. layer and button name the button being edited, so editor screens read them to find
 * their slot. The file also holds hex text conversion, a one-button alert dialog and short sound
 * playback.
 */
package com.talvidex.pimacroworks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import java.util.Locale;

public class Globals {

    static int MAX_ADDRESSES = 512;
    /**
     * Added once per layer to a scan code to reach that layer's macro slot; for example, scan code
     * 10 on layer 1 gives slot 218.
     */
    static int Layer2Offset = 208;
    /**
     * Index of the chosen list row for each slot; -1 means no row, as SetRadio in
     * MacroBacklighting treats it.
     */
    static int[] myMacroIndex;
    static String[] myMacroTable;
    static String[] buttonlabels;
    static String[] buttonlabelsprefix;
    static MacroTypes[] myMacroTypes;
    static int[] buttonscancodes;
    static boolean[] setupbacklightingred;
    static boolean[] setupbacklighting;
    /**
     * Layer of the button being edited; 0 or 1 pick the page label in MacroBacklighting.
     */
    static int layer;
    /**
     * Zero-based index into buttonscancodes; it is shown to users as button + 1.
     */
    static int button;
    /**
     * Set true by MacroBacklighting.Done just before it finishes.
     */
    static boolean killprogramoptions = false;
    static boolean killmouseoptions = false;
    static boolean killsimpletext = false;
    static boolean killtouchswipe = false;
    static boolean killlayerselect = false;
    static boolean killbuttonpage = false;
    static String junk = "";
    static Context thisContext;
    static int mousecal = 3;
    static boolean hassplat = false;
    static int blueintensity = 128;
    static int redintensity = 128;
    /**
     * Kind of macro stored in each slot of myMacroTypes.
     */
    public static enum MacroTypes { BLANK, TEXT, MOUSEA, MOUSER, GAME, MULTIMEDIA, OTHER, BACKLIGHTING };
    static int devicepid = -1;
    static int deviceloaded = 1180;
    static int mode = -1;
    static int devtype = -1;
    static int startingtype = -1;
    static boolean macrosread = false;
    static boolean layersfound = false;
    static boolean foundtext = false;
    static boolean foundgame = false;
    static boolean macrosfound = false;
    static boolean copying = false;

    /**
     * Parses hex text such as "1F" into 31 by prefixing 0x to the trimmed input and calling
     * Integer.decode. Bad digits, values too large for an int and null input all throw inside the
     * try, so the result is -1.
     */
    public static int HexToBin(String s)
    {
        int result = -1;
        try
        {
            String str = "0x" + s.trim();
            result = Integer.decode(str);
        }
        catch (Exception e)
        {
            result = -1;
        }
        return result;
    }

    /**
     * Widening the byte keeps its sign, so the mask brings it back into the range 0 to 255. For
     * example, (byte)-1 becomes 255 and prints as "FF" rather than a negative number.
     */
    public static String BinToHex(byte b)
    {
        String s = "";
        int m = b;
        m = m & 0xff;
        s = s + String.format("%02x", m);
        // A fixed locale keeps the uppercase hex digits the same on every device language.
        return s.toUpperCase(Locale.US);
    }

    public static void PattiDialog(Context context, String title, String message)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (title != "") alert.setTitle(title);
        alert.setMessage(message);
        // The OK button only dismisses the dialog.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });
        alert.show();
    }

    /**
     * Makes a new player for each call and maps index 0 to 5 to a raw sound, with 0 and 1 playing
     * the same sound. Any failure is caught, so nothing plays. This includes an index outside 0 to
     * 5, which leaves the player null.
     */
    public static void playAudio(Context context, int soundindex) {
        try
        {
            MediaPlayer mMediaPlayer = null;
            switch (soundindex) {
                case 0:
                    mMediaPlayer = MediaPlayer.create(context, R.raw.beep);
                    break;
                case 1:
                    mMediaPlayer = MediaPlayer.create(context, R.raw.beep);
                    break;
                case 2:
                    mMediaPlayer = MediaPlayer.create(context, R.raw.beep2);
                    break;
                case 3:
                    mMediaPlayer = MediaPlayer.create(context, R.raw.beep3);
                    break;
                case 4:
                    mMediaPlayer = MediaPlayer.create(context, R.raw.beep4);
                    break;
                case 5:
                    mMediaPlayer = MediaPlayer.create(context, R.raw.beep5);
                    break;

            }
            mMediaPlayer.setLooping(false);
            // each beep releases its own player once it has played
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            // Playback starts only after the completion listener is attached, so the player is
            // released when the sound ends.
            mMediaPlayer.start();
        } catch (Exception e)
        {
            // no sound!
        }
    }





}
