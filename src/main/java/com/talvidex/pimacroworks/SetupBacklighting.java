/*
 * Lets the user switch backlights per button from a multiple-choice list with one row for each
 * button position. Each click sends a 35-byte report to the device at once. onPause copies every
 * row's checked state into Globals.setupbacklighting, and SetRadio reads it back on resume so the
 * checks last between visits.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

public class SetupBacklighting extends Activity implements  AdapterView.OnItemClickListener {

	ListView listView;

	USBStuffApplication appState = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_backlighting);

		listView = (ListView) findViewById(R.id.listViewSetupBacklighting);

		String[] items = getResources().getStringArray(R.array.xk24backlighting);

		// Define a new Adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items);

		// set adapter on listivew
		listView.setAdapter(adapter);

		listView.setClickable(true);
		listView.setOnItemClickListener(this);

		appState = ((USBStuffApplication) getApplicationContext());

	}

	@Override
	public void onResume() {
		super.onResume();
		SetRadio();
	}

	@Override
	public void onPause() {

		super.onPause();
		// The array is cleared first so that rows unchecked since the last visit end up false;
		// only the positions reported as checked are then set.
		for (int i = 0; i < Globals.setupbacklighting.length; i++)
			Globals.setupbacklighting[i] = false;

		// getCheckedItemPositions returns null when the list has no choice mode, and then every
		// entry stays false.
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		if (checkedItems != null) {
			for (int i = 0; i < checkedItems.size(); ++i) {
				if (checkedItems.valueAt(i))
					Globals.setupbacklighting[checkedItems.keyAt(i)] = true;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row position also serves as the button index into buttonscancodes.
		int button = position;
		
		int sc = Globals.buttonscancodes[button];
		int offset = 0;

		CheckedTextView check = (CheckedTextView) view;
		// isChecked reads the row after the list has toggled it, so byte 2 is 1 when the row is
		// now checked.
		int onoff = check.isChecked() ? 1 : 0;

		// Report layout: byte 0 is the command 0xb5, byte 1 the scancode with offset 0, byte 2 the
		// on/off flag; the other 32 bytes stay zero.
		byte[] message = new byte[35];
		message[0] = (byte) 0xb5;

		message[1] = (byte) (sc + offset);
		message[2] = (byte) onoff;

		appState.writeData(message);

	}

	/**
	 * Sets every even position for color 0 or every odd position for color 1; for example, 6 rows
	 * with color 1 sets 1, 3 and 5. Any other color changes nothing, and no report is sent either
	 * way.
	 */
	public void CheckChange(int color, boolean onoff) {
		if (color == 0) {
			for (int i = 0; i < listView.getCount(); i+=2) {
				listView.setItemChecked(i, onoff);
			}
		} else if (color == 1)
		{
			for (int i = 1; i < listView.getCount(); i+=2) {
				listView.setItemChecked(i, onoff);
			}
		}
	}

    /**
     * Globals.setupbacklighting needs at least as many entries as the list has rows.
     */
    public void SetRadio() {

		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, Globals.setupbacklighting[i]);
		}
	
    }

}
