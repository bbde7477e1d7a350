package com.talvidex.pimacroworks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start: runs the real app under Robolectric, the Android host here, the way Android does
 * (the application, then MainActivity as launcher), with a blank stand-in keypad attached.
 * Once the keypad is read it prints the screen, the keypad's log and a PNG under target/.
 * -Dkeypad=1192 (or 1200, or none) picks the keypad; -Dtaps=0,ok,menu:menu_main3,wait:2000
 * then taps rows, dialog buttons, menu items and buttons (click:id), types into the dialog's or
 * the screen's text box (type:text) or lets the clock run, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static int logged = 0;

    @Test
    public void start() throws Exception {
        String kind = System.getProperty("keypad", "1180");
        Keypad keypad = kind.equals("none") ? null : new Keypad(Integer.parseInt(kind)).attach();
        Screens screens = Screens.launch();
        if (keypad != null) screens.awaitRead();
        show(screens, keypad, "start");
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            Activity top = screens.top();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (tap.equals("ok") || tap.equals("cancel")) {
                dialog.getButton(tap.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (tap.startsWith("menu:")) {
                shadowOf(top).clickMenuItem(top.getResources().getIdentifier(tap.substring(5), "id", top.getPackageName()));
            } else if (tap.startsWith("click:")) {
                top.findViewById(top.getResources().getIdentifier(tap.substring(6), "id", top.getPackageName())).performClick();
            } else if (tap.startsWith("type:")) {
                View form = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                ((EditText) Screens.find(form, EditText.class)).setText(tap.substring(5));
            } else if (tap.startsWith("wait:")) {
                screens.advance(Long.parseLong(tap.substring(5)));
            } else {
                shadowOf((ListView) Screens.find(top.getWindow().getDecorView(), ListView.class)).performItemClick(Integer.parseInt(tap));
            }
            screens.settle();
            // the keypad answers within a second: wait until it has been quiet that long
            for (int heard = -1; keypad != null && heard != keypad.log.size(); Screens.sleep(1200)) {
                heard = keypad.log.size();
                screens.settle();
            }
            show(screens, keypad, tap.replace(':', '-'));
        }
    }

    private static void show(Screens screens, Keypad keypad, String step) throws Exception {
        Activity top = screens.top();
        System.out.println("== after " + step + ": " + (top == null ? "the app has closed" : top.getClass().getSimpleName() + ", \"" + top.getTitle() + "\""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
        if (top == null) return;
        ListView rows = (ListView) Screens.find(top.getWindow().getDecorView(), ListView.class);
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            System.out.println((rows.isItemChecked(i) ? "  [x] " : "  ") + rows.getItemAtPosition(i));
        }
        if (keypad != null) {
            System.out.println("keypad log, new reports:");
            synchronized (keypad.log) {
                for (byte[] report : keypad.log.subList(logged, keypad.log.size())) {
                    StringBuilder line = new StringBuilder("  ");
                    for (int i = 0; i < 8; i++) line.append(Globals.BinToHex(report[i])).append(' ');
                    System.out.println(line.append("..."));
                }
                logged = keypad.log.size();
            }
        }
        View root = top.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = "target/screen-" + step + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
