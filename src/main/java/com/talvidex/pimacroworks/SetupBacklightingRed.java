/*
 * Works like the other backlight screen but uses its own list and Globals.setupbacklightingred: a
 * click sends a 0xb5 report at once, onPause saves the checks, and SetRadio restores them on
 * resume. The only difference in the report is that 0x20 is added to the scancode.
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

public class SetupBacklightingRed extends Activity implements  AdapterView.OnItemClickListener {


	ListView listView;

	USBStuffApplication appState = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_backlighting_red);

		listView = (ListView) findViewById(R.id.listViewSetupBacklightingRed);

		String[] items = getResources().getStringArray(R.array.xk24backlightingred);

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
	
    /**
     * Restores the checks saved by onPause; the array must cover every row of the list.
     */
    public void SetRadio() {

		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, Globals.setupbacklightingred[i]);
		}
	
    }

	@Override
	public void onPause() {

		super.onPause();
		// Cleared first so rows that are no longer checked end up false; a null result leaves
		// every entry false.
		for (int i = 0; i < Globals.setupbacklightingred.length; i++)
			Globals.setupbacklightingred[i] = false;

		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		if (checkedItems != null) {
			for (int i = 0; i < checkedItems.size(); ++i) {
				if (checkedItems.valueAt(i))
					Globals.setupbacklightingred[checkedItems.keyAt(i)] = true;
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row position indexes buttonscancodes directly.
		int button = position;
		
		int sc = Globals.buttonscancodes[button];
		// 0x20 is added to the scancode in byte 1; for example, scancode 3 is sent as 0x23, and
		// the byte cast keeps only the low 8 bits.
		int offset = 0x20;

		CheckedTextView check = (CheckedTextView) view;
		// Reads the row after the list has toggled it, so 1 means the row is now checked.
		int onoff = check.isChecked() ? 1 : 0;

		byte[] message = new byte[35];
		message[0] = (byte) 0xb5;

		message[1] = (byte) (sc + offset);
		message[2] = (byte) onoff;

		appState.writeData(message);

	}


}
