/*
 * Lets the user choose what kind of macro the selected button holds on the current layer, or clear
 * that macro. Globals.button and Globals.layer pick the slot sc, which is the button's scancode
 * plus layer times Globals.Layer2Offset. On each resume, SetRadio checks the list row that matches
 * the slot's macro type. A click opens the editor for the chosen type, or blanks the slot and
 * saves it through appState.WriteMacros. Globals.mode decides whether the text row (0) or the game
 * controller row (2) can be used, and the options menu switches that mode, telling the device to
 * change mode unless Globals.devtype is -1.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.pimacroworks.Globals.MacroTypes;

public class ProgramOptions extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	/**
	 * The row that SetRadio matched to the slot's macro type, or -1 when no type matched.
	 */
	int currentselecteditem = -1;
	USBStuffApplication appState = null;
	/**
	 * The title of the chosen mode menu item; ShowWarningMode and its OK handler compare it with
	 * the first item's string to tell which mode was picked.
	 */
	String modestring = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_options);

		// The heading names the page: layer 1 uses the page-3 label and any other layer uses the
		// page-2 label.
		String lay = getString(R.string.button_page_2);
		if (Globals.layer == 1)
			lay = getString(R.string.button_page_3);

		TextView tv = (TextView) findViewById(R.id.textViewProgramOptions2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);

		listView = (ListView) findViewById(R.id.listView4);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		appState = ((USBStuffApplication) getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen can set this flag to close this one when it returns to the front; it is
		// reset first so the next visit is not closed as well.
		if (Globals.killprogramoptions) {
			Globals.killprogramoptions = false;
			finish();
		}
		// The adapter is rebuilt on every resume, so a mode change that calls onResume again also
		// reapplies the disabled row.
		String[] items = getResources().getStringArray(
				R.array.programoptionslist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, items) {
		};

		// set adapter on listivew
		listView.setAdapter(adapter);

		// Disable the entry that is unavailable in the current mode
		listView.post(new Runnable() {
			// Posted so it runs after the list has laid out its rows; before that getChildCount is
			// 0. Mode 0 greys out row 2 (game controller) and mode 1 greys out row 0 (text), the
			// same positions that onItemClick ignores in each mode.
			public void run() {
				int cnt = listView.getChildCount();
				if (cnt > 2) {
					if (Globals.mode == 0) {
						View v = listView.getChildAt(2);
						v.setEnabled(false);
					} else if (Globals.mode == 1) {
						View v = listView.getChildAt(0);
						v.setEnabled(false);

					}
				}
			}
		});

		// Runs after setAdapter, which clears the list's check state, so the slot's current type
		// is checked again.
		SetRadio();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Slot for this button on the current layer; for example, layer 1 gives scancode +
		// Layer2Offset.
		int sc = Globals.buttonscancodes[Globals.button]
				+ Globals.layer * Globals.Layer2Offset;
		Intent intent;

		switch (position) {
		case 0:
			// Text macros open only in mode 0; in mode 1 this click does nothing.
			if (Globals.mode == 0) {
				intent = new Intent(this, MacroSimpleText.class);
				startActivity(intent);
			}
			break;
		case 1:
			intent = new Intent(this, MouseOptions.class);
			startActivity(intent);
			break;
		case 2:
			// Game controller macros open only in mode 1, the reverse of row 0.
			if (Globals.mode == 1) {
				intent = new Intent(this, MacroGameController.class);
				startActivity(intent);
			}
			break;
		case 3:
			intent = new Intent(this, MacroMultiMedia.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(this, MacroBacklighting.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(this, Other.class);
			startActivity(intent);
			break;
		case 6:
			// If the slot is already blank, nothing is cleared or written and the screen stays
			// open.
			if (Globals.myMacroTypes[sc] != MacroTypes.BLANK) {
				if (Globals.myMacroTypes[sc] == MacroTypes.OTHER) {
					// An OTHER macro with index 0 or 1 is cleared on both layers: sc is recomputed
					// for layer 0 and then for layer 1, whatever the current layer is.
					if (Globals.myMacroIndex[sc] == 0
							|| Globals.myMacroIndex[sc] == 1) {
						sc = Globals.buttonscancodes[Globals.button]
								+ Globals.Layer2Offset * 0;
						Globals.myMacroTable[sc] = "";
						Globals.myMacroTypes[sc] = MacroTypes.BLANK;
						Globals.myMacroIndex[sc] = -1;
						sc = Globals.buttonscancodes[Globals.button]
								+ Globals.Layer2Offset * 1;
						Globals.myMacroTable[sc] = "";
						Globals.myMacroTypes[sc] = MacroTypes.BLANK;
						Globals.myMacroIndex[sc] = -1;
					} else {
						Globals.myMacroTable[sc] = "";
						Globals.myMacroTypes[sc] = MacroTypes.BLANK;
						Globals.myMacroIndex[sc] = -1;
					}
				} else {
					Globals.myMacroTable[sc] = "";
					Globals.myMacroTypes[sc] = MacroTypes.BLANK;
					Globals.myMacroIndex[sc] = -1;
				}
				// Saves the cleared tables, then closes so the caller shows the blank slot.
				appState.WriteMacros();
				finish();
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_program_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items not handled here return the base class result.
		boolean setsb = true;
		switch (item.getItemId()) {
		case R.id.menu_settingsprogramoptions:
			modestring = getResources().getString(R.string.menu_settingsprogramoptions1);
			ShowWarningMode();
			break;
		case R.id.menu_settingsprogramoptions2:
			modestring = getResources().getString(R.string.menu_settingsprogramoptions2);
			ShowWarningMode();
			break;
		default:
			setsb = super.onOptionsItemSelected(item);
		}
		return setsb;

	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // devtype 0 shows only the first mode item and devtype 1 only the second; devtype -1
        // chooses by Globals.mode instead, and any other value keeps the visibility set in the
        // menu resource.
        if (Globals.devtype == 0) {
            menu.findItem(R.id.menu_settingsprogramoptions).setVisible(true);
            menu.findItem(R.id.menu_settingsprogramoptions2).setVisible(false);
        } else if (Globals.devtype == 1) {
            menu.findItem(R.id.menu_settingsprogramoptions).setVisible(false);
            menu.findItem(R.id.menu_settingsprogramoptions2).setVisible(true);
        } else if (Globals.devtype == -1) {
        	if (Globals.mode == 0) {
                menu.findItem(R.id.menu_settingsprogramoptions).setVisible(true);
                menu.findItem(R.id.menu_settingsprogramoptions2).setVisible(false);
        	} else {
                menu.findItem(R.id.menu_settingsprogramoptions).setVisible(false);
                menu.findItem(R.id.menu_settingsprogramoptions2).setVisible(true);
        	}
        }

        return super.onPrepareOptionsMenu(menu);

    }
	
    /**
     * Maps the slot's macro type to its row: both mouse types share row 1, and BLANK is row 6, the
     * row onItemClick uses to clear.
     */
    public void SetRadio() {
		currentselecteditem = -1;
		int sc = Globals.buttonscancodes[Globals.button]
				+ Globals.layer * Globals.Layer2Offset;
		if (Globals.myMacroTypes[sc] == MacroTypes.TEXT) {
			currentselecteditem = 0;
			listView.setItemChecked(0, true);
		} else if (Globals.myMacroTypes[sc] == MacroTypes.MOUSER) {
			currentselecteditem = 1;
			listView.setItemChecked(1, true);
		} else if (Globals.myMacroTypes[sc] == MacroTypes.MOUSEA) {
			currentselecteditem = 1;
			listView.setItemChecked(1, true);
		} else if (Globals.myMacroTypes[sc] == MacroTypes.GAME) {
			currentselecteditem = 2;
			listView.setItemChecked(2, true);
		} else if (Globals.myMacroTypes[sc] == MacroTypes.MULTIMEDIA) {
			currentselecteditem = 3;
			listView.setItemChecked(3, true);
		} else if (Globals.myMacroTypes[sc] == MacroTypes.BACKLIGHTING) {
			currentselecteditem = 4;
			listView.setItemChecked(4, true);
		} else if (Globals.myMacroTypes[sc] == MacroTypes.OTHER) {
			currentselecteditem = 5;
			listView.setItemChecked(5, true);
		} else if (Globals.myMacroTypes[sc] == MacroTypes.BLANK) {
			listView.setItemChecked(6, true);
			currentselecteditem = 6;
		}
	}

	public void ClearRadio() {
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, false);
		}
	}
	
	public void ShowWarningMode() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(modestring);
		// The row labels come from the adapter, so the message names rows 2 and 0 as the list
		// shows them.
		String gc = listView.getItemAtPosition(2).toString();
		String txt = listView.getItemAtPosition(0).toString();
		// The first menu item enables the game controller row and warns that text macros are lost;
		// the other item does the reverse.
		if (modestring.equals(getResources().getString(R.string.menu_settingsprogramoptions1))) {
			alert.setMessage("Are you sure you want to enable " + gc + "?  Text macros will be unavailable.");
		} else {
			alert.setMessage("Are you sure you want to enable " + txt + "?  Game Controller macros will be unavailable.");
		}

		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// The first item sets mode 1. With devtype -1, only the list is refreshed
						// by calling onResume; otherwise devtype becomes 1, ChangeModes(2) is
						// sent, and 2000 ms later the device is dropped and enumerated again.
						if (modestring.equals(getResources().getString(R.string.menu_settingsprogramoptions1))) {
							Globals.mode = 1;
							if (Globals.devtype == -1) {
								onResume();
							} else {
								Globals.devtype = 1;
								appState.ChangeModes(2);
								// The Handler is created inside a dialog click on the main thread,
								// so the delayed reset runs on the main looper.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										appState.KillDevice();
										appState.Enumerate();
									}
								}, 2000);
							}
						} else {
							// The mirror case: mode 0, devtype 0 and ChangeModes(1), with the same
							// delayed re-enumeration.
							Globals.mode = 0;
							if (Globals.devtype == -1) {
								onResume();
							} else {
								Globals.devtype = 0;
								appState.ChangeModes(1);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										appState.KillDevice();
										appState.Enumerate();
									}
								}, 2000);
							}
						}
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						return;
					}
				});

		alert.show();
	}


}
