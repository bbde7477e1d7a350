/*
 * Screen for picking a backlighting action for the button and layer named in Globals. On create it
 * labels the button and fills a single-choice list, and each resume runs SetRadio to show the
 * stored choice. A row click, or a checkbox change on a slot that already holds backlighting,
 * records a list position. Done turns that position and the checkbox into a byte string, stores it
 * in the shared macro arrays, calls appState.WriteMacros, sets Globals.killprogramoptions and
 * finishes.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

public class MacroBacklighting extends Activity implements AdapterView.OnItemClickListener {

    ListView listView;
    CheckBox chkRepeat;
    /**
     * Done changes the macro arrays only when this is true.
     */
    Boolean selectionmade = false;
    /**
     * List position 0 to 8 that Done turns into a byte string; -1 until something is chosen.
     */
    int macro = -1;

    USBStuffApplication appState = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_backlighting);

        // Layer 0 is labelled as button page 2 and layer 1 as button page 3.
        String lay = getString(R.string.button_page_2);
        if (Globals.layer == 1) lay = getString(R.string.button_page_3);
        String bnum = Integer.toString(Globals.button + 1);
        TextView tv = (TextView) findViewById(R.id.textViewMacroBacklighting2);
        tv.setText("Button " + bnum + " - " + lay);

        listView = (ListView) findViewById(R.id.listViewBacklighting);
        String[] items = getResources().getStringArray(R.array.backlightinglist);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(this);
        chkRepeat = (CheckBox) findViewById(R.id.checkBoxBacklighting1);
        selectionmade = false;
        // Throws ClassCastException unless the application object is a USBStuffApplication.
        appState = (USBStuffApplication)getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        SetRadio();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        macro = position;
        selectionmade = true;
    }

    /**
     * A checkbox change alone counts as a selection when the slot already holds backlighting,
     * reusing its stored index. For example, with stored index 6, unchecking and pressing Done
     * writes the one-shot string from case 6.
     */
    public void CheckChange(View v)
    {
        int sc = Globals.buttonscancodes[Globals.button] + Globals.layer * Globals.Layer2Offset;
        if (Globals.myMacroTypes[sc] == Globals. MacroTypes.BACKLIGHTING) {
            selectionmade = true;
            macro = Globals.myMacroIndex[sc];
        }
    }

    public void Done(View v) {

        if (selectionmade) {
            int sc = Globals.buttonscancodes[Globals.button] + Globals.layer * Globals.Layer2Offset;
            String startingmacro = Globals.myMacroTable[sc];
            String thismacro = "";
            // Rows 0 to 4 give a fixed string, while rows 5 to 8 pick one of two strings from the
            // checkbox. Any other position leaves thismacro empty.
            switch (macro) {
                case 0:
                    thismacro = "03 00 FC 01 B8";
                    break;
                case 1:
                    thismacro = "05 00 FC 03 B6 00 FF";
                    break;
                case 2:
                    thismacro = "05 00 FC 03 B6 00 00";
                    break;
                case 3:
                    thismacro = "05 00 FC 03 B6 01 FF";
                    break;
                case 4:
                    thismacro = "05 00 FC 03 B6 01 00";
                    break;
                case 5:
                    if (!chkRepeat.isChecked()) thismacro = "06 00 FC 04 AD 00 01 01"; //one shot
                    else thismacro = "06 00 FC 04 AD 00 01 00"; //repeat
                    break;
                case 6:
                    if (!chkRepeat.isChecked()) thismacro = "06 00 FC 04 AD 00 00 01"; //one shot
                    else thismacro = "06 00 FC 04 AD 00 00 00"; //repeat
                    break;
                case 7:
                    if (!chkRepeat.isChecked()) thismacro = "06 00 FC 04 AD 01 01 01"; //one shot
                    else thismacro =  "06 00 FC 04 AD 01 01 00"; //repeat
                    break;
                case 8:
                    if (!chkRepeat.isChecked()) thismacro = "06 00 FC 04 AD 01 00 01"; //one shot
                    else thismacro = "06 00 FC 04 AD 01 00 00"; //repeat
                    break;
            }
            if (startingmacro != thismacro) {
                // All three arrays are updated together so that SetRadio can restore the row and
                // checkbox from myMacroIndex and myMacroTable.
                Globals.myMacroTypes[sc] = Globals.MacroTypes.BACKLIGHTING;
                Globals.myMacroTable[sc] = thismacro;
                Globals.myMacroIndex[sc] = macro;
                appState.WriteMacros();
            }
        }
        // Set whether or not anything was written.
        Globals.killprogramoptions = true;
        finish();
    }

    public void SetRadio()
    {
        int sc = Globals.buttonscancodes[Globals.button] + Globals.layer * Globals.Layer2Offset;
        // Starts checked, so any slot that is not a one-shot animation shows as repeat.
        chkRepeat.setChecked(true);
        if (Globals.myMacroTypes[sc] == Globals. MacroTypes.BACKLIGHTING) {
            if (Globals.myMacroIndex[sc] != -1) listView.setItemChecked(Globals.myMacroIndex[sc], true);
            // Only indexes 5 to 8 have one-shot and repeat forms.
            if (Globals.myMacroIndex[sc] > 4)
            {
                // 23 characters is eight two-digit bytes plus seven spaces, the length of the case
                // 5 to 8 strings. substring(21, 23) is therefore the last byte.
                if (Globals.myMacroTable[sc].length() == 23)
                {
                    // a last byte of 01 marks a one shot animation
                    String one = "01";
                    String wrap = Globals.myMacroTable[sc].substring(21, 23);
                    if (wrap.equals(one)) chkRepeat.setChecked(false);
                }
            }

        }
    }

}
