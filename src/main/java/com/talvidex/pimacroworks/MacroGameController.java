/*
 * Lets the user choose a game-controller action for the selected button and layer, turns it into a
 * hex macro string, and stores it in the shared Globals tables. onCreate builds the list, and
 * onResume calls SetRadio, which reads the stored macro back into the list check, the repeat box
 * and the gamebutton, absx, absy and absrz fields. A click on item 0, 11, 12 or 13 opens a dialog
 * that checks and stores one of those fields. Done passes the fields through the Set*Macro
 * builders, stores the result, and finishes. CheckChange, Done and SetRadio all address the slot
 * as buttonscancodes[button] + layer * Layer2Offset.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class MacroGameController extends Activity implements AdapterView.OnItemClickListener {
    ListView listView;
    CheckBox chkRepeat;
    /**
     * True once the user has clicked an item or CheckChange has taken the stored index; Done
     * writes nothing while it is false.
     */
    Boolean selectionmade = false;
    /**
     * List position of the chosen action, -1 until one is chosen; Done's switch and the opcode
     * choice in SetAbsRzMacro both depend on it.
     */
    int macro = -1;
    USBStuffApplication appState = null;
    /**
     * Dialog values kept as the typed text and parsed only by the builders; gamebutton counts from
     * 1, and the axis values run from -1 to 1.
     */
    String gamebutton = "1";
    String absx = "0";
    String absy = "0";
    String absrz = "0";
    /**
     * Set by an OK handler on bad input; while it stays true, the dismiss listener shows the
     * dialog again.
     */
    boolean inputerror = false;

    /**
     * Filled by SetButtonMacro, SetAbsXYMacro and SetAbsRzMacro, and read by Done straight after
     * each call.
     */
    String buttonmacro = "";
    String absxymacro = "";
    String absrzmacro = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_game_controller);
        // The heading shows the page string for the layer: layer 1 uses page 3 and every other
        // layer uses page 2.
        String lay = getString(R.string.button_page_2);
		if (Globals.layer == 1)
        	lay = getString(R.string.button_page_3);

	    TextView tv = (TextView) findViewById(R.id.textViewMacroGameController2);
	    tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);

        listView = (ListView) findViewById(R.id.listViewGameController);
        String[] items = getResources().getStringArray(R.array.gamecontrollerlist);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(	this,
        															android.R.layout.simple_list_item_single_choice,
        															items);

        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(this);

        chkRepeat = (CheckBox) findViewById(R.id.checkBoxGameController1);

        selectionmade = false;

		// Done later calls WriteMacros on this application object.
		appState = ((USBStuffApplication)getApplicationContext());
    }

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the list and fields show the stored macro each time this screen
		// comes forward.
		SetRadio();
		if (Globals.mode == 0) ShowWarning();
	}

    /**
     * Only items 0, 11, 12 and 13 need a value and open a dialog. Items 12 and 13 share the absrz
     * field and differ only in the opcode that SetAbsRzMacro picks from macro.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	macro = position;
    	selectionmade = true;

    	if (macro == 0) ShowButtonDialog("Enter game button (1 to 40)");

    	else if (macro == 11) ShowAbsXYDialog("Enter X and Y value (-1 to 1)");

    	else if (macro == 12) ShowAbsRzDialog("Enter Z value (-1 to 1)");

    	else if (macro == 13) ShowAbsRzDialog("Enter Z Rotation value (-1 to 1)");
    }

	/**
	 * If the slot already holds a game macro and nothing has been picked yet, takes its stored
	 * index so that Done rebuilds that macro with the current repeat box.
	 */
	public void CheckChange(View view) {
        // Slot index for this button and layer: with a scan code of 5 and a Layer2Offset of 64,
        // layer 1 gives slot 69.
        int sc = Globals.buttonscancodes[Globals.button] + Globals.layer * Globals.Layer2Offset;
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.GAME && !selectionmade) {
			selectionmade = true;
			macro = Globals.myMacroIndex[sc];
		}
	}

    public void ShowWarning() {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	alert.setTitle("Unsupported");
    	alert.setMessage("The mode selected does not support game controller.  If game controller macros are desired choose '2: Support mouse, game controller, multimedia macros' on the 'Select desired macro types' screen.  Previously programmed macros will NOT be lost.  Select OK to continue or Cancel to return to 'Select desired macro types'.");

    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    	// Do nothing
    	}
    	});

    	// Cancel raises three kill flags in Globals and closes this screen.
    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
			Globals.killprogramoptions = true;
			Globals.killbuttonpage = true;
			Globals.killlayerselect = true;
    		finish();
        	}
    	});

    	alert.show();
    }

	public void Done(View view) {
		if (selectionmade) {
	        int sc = Globals.buttonscancodes[Globals.button] + Globals.layer * Globals.Layer2Offset;
			String startingmacro = Globals.myMacroTable[sc];
			// Stays empty if macro matches no case below.
			String thismacro = "";
	    	switch(macro){
		    	case 0: 	SetButtonMacro();
						    thismacro = buttonmacro;
							break;
		    	// Items 1 to 10 are fixed strings. A checked repeat box picks the second form,
		    	// which has FB as its third pair, the same mark SetRadio looks for.
		    	case 1: 	if (chkRepeat.isChecked() == false) thismacro = "02 02 EB 02 EB 08";
		    				else thismacro = "05 00 FB EB 02 EB 08";
							break;
		    	case 2: 	if (chkRepeat.isChecked() == false) thismacro = "02 02 EB 06 EB 08";
							else thismacro = "05 00 FB EB 06 EB 08";
							break;
		    	case 3: 	if (chkRepeat.isChecked() == false) thismacro = "02 02 EB 00 EB 08";
		    				else thismacro = "05 00 FB EB 00 EB 08";
							break;
		    	case 4: 	if (chkRepeat.isChecked() == false) thismacro = "02 02 EB 04 EB 08";
							else thismacro = "05 00 FB EB 04 EB 08";
							break;
		    	case 5: 	if (chkRepeat.isChecked() == false) thismacro = "03 00 EC 0A 00";
		    				else thismacro = "04 00 FB EC 0A 00";
							break;
		    	case 6: 	if (chkRepeat.isChecked() == false) thismacro = "03 00 EC F6 00";
							else thismacro = "04 00 FB EC F6 00";
							break;
		    	case 7: 	if (chkRepeat.isChecked() == false) thismacro = "03 00 EC 00 F6";
		    				else thismacro = "04 00 FB EC 00 F6";
							break;
		    	case 8: 	if (chkRepeat.isChecked() == false) thismacro = "03 00 EC 00 0A";
				    		else thismacro = "04 00 FB EC 00 0A";
							break;
		    	case 9: 	if (chkRepeat.isChecked() == false) thismacro = "02 00 ED 0A";
		    				else thismacro = "03 00 FB ED 0A";
							break;
		    	case 10: 	if (chkRepeat.isChecked() == false) thismacro = "02 00 ED F6";
							else thismacro = "03 00 FB ED F6";
							break;
                case 11: 	SetAbsXYMacro();
                			thismacro = absxymacro;
							break;
                case 12: 	SetAbsRzMacro();
		    				thismacro = absrzmacro;
							break;
                case 13: 	SetAbsRzMacro();
        					thismacro = absrzmacro;
							break;
		   }

			// Only write macro if changed
			if (startingmacro != thismacro) {
		        // Stores the type and list index along with the string, so that SetRadio can later
		        // check the right item and parse the values back.
		        Globals.myMacroTypes[sc] = Globals.MacroTypes.GAME;
		        Globals.myMacroTable[sc] = thismacro;
		        Globals.myMacroIndex[sc] = macro;

		    	appState.WriteMacros();
			}
		}
		// Set whether or not a macro was written.
		Globals.killprogramoptions = true;
		finish();
	}

	public void SetRadio() {
        int sc = Globals.buttonscancodes[Globals.button] + Globals.layer * Globals.Layer2Offset;

		// Clears every check first, so a slot without a game macro shows nothing chosen.
		for (int i=0; i<listView.getCount(); i++) listView.setItemChecked(i, false);

		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.GAME) {
			if (Globals.myMacroIndex[sc] != -1) listView.setItemChecked(Globals.myMacroIndex[sc],true);

			// check for repeat
			String thismacro = Globals.myMacroTable[sc];
			String fb = "FB";
			// Chars 6 to 8 hold the third hex pair: "05 00 FB ..." yields "FB". The else belongs
			// to the inner if, so a macro of 8 chars or fewer leaves the box as it was.
			if (thismacro.length() > 8)
			if (thismacro.substring(6,8).equals(fb)) chkRepeat.setChecked(true);
			else chkRepeat.setChecked(false);

			if (Globals.myMacroIndex[sc] == 0) {
				// Reads the pair after the first E8 and adds 1 to undo the zero-based code from
				// SetButtonMacro. For "02 02 E8 04 E8 84", pos is 6, temp is "04" and gamebutton
				// becomes "5".
				int pos = thismacro.indexOf("E8");
				String temp = thismacro.substring(pos+3,pos+5);
				int ibutton = Globals.HexToBin(temp) + 1;
				gamebutton = String.valueOf(ibutton);
			}
            else if (Globals.myMacroIndex[sc] == 11) {
                // x is the pair at pos+3 and y the pair at pos+6; in "03 00 E9 40 C0", x is "40"
                // and y is "C0".
                int pos = thismacro.indexOf("E9");	// this is the hex value for x
                String temp = thismacro.substring(pos+3,pos+5);
                int ax = Globals.HexToBin(temp);
                // This is the inverse of SetAbsXYMacro. 0 and 255 both mean zero, because a tiny
                // negative input rounds to 255. Values above 128 are negative. For example, 192
                // gives -63/127, about -0.496.
                if ((ax == 0) || (ax == 255)) absx = "0";
                else if (ax == 127) absx = "1";
                else if (ax == 128) absx = "-1";
                else if (ax > 128) {
                    double dax = (ax - 255) / 127.0;
                    absx = String.valueOf(dax);
                }
                else {
                    double dax = (1.0 / 127.0) * ax;
                    absx = String.valueOf(dax);
                }
                // y is decoded with the same rules as x.
                ax = Globals.HexToBin(thismacro.substring(pos+6,pos+8));
                if ((ax == 0) || (ax == 255)) absy = "0";
                else if (ax == 127) absy = "1";
                else if (ax == 128) absy = "-1";
                else if (ax > 128) {
                    double dax = (ax - 255) / 127.0;
                    absy = String.valueOf(dax);
                }
                else {
                    double dax = (1.0 / 127.0) * ax;
                    absy = String.valueOf(dax);
                }
            }
            else if (Globals.myMacroIndex[sc] == 13) {
                // Item 13 is stored under EA and item 12 under EE, matching SetAbsRzMacro. Both
                // decode into absrz.
                int pos = thismacro.indexOf("EA");
                String temp = thismacro.substring(pos+3,pos+5);
                int arz = Globals.HexToBin(temp);
                if ((arz == 0) || (arz == 255)) absrz = "0";
                else if (arz == 127) absrz = "1";
                else if (arz == 128) absrz = "-1";
                else if (arz > 128) {
                    double darz = (arz - 255) / 127.0;
                    absrz = String.valueOf(darz);
                }
                else {
                    double darz = (1.0 / 127.0) * arz;
                    absrz = String.valueOf(darz);
                }
            }
            else if (Globals.myMacroIndex[sc] == 12) {
                int pos = thismacro.indexOf("EE");
                String temp = thismacro.substring(pos+3,pos+5);
                int arz = Globals.HexToBin(temp);
                if ((arz == 0) || (arz == 255)) absrz = "0";
                else if (arz == 127) absrz = "1";
                else if (arz == 128) absrz = "-1";
                else if (arz > 128) {
                    double darz = (arz - 255) / 127.0;
                    absrz = String.valueOf(darz);
                }
                else {
                    double darz = (1.0 / 127.0) * arz;
                    absrz = String.valueOf(darz);
                }
            }
		}
	}

	/**
	 * Opens with the current gamebutton; OK accepts only whole numbers from 1 to 40.
	 */
	public void ShowButtonDialog(String message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(gamebutton);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String temp = input.getText().toString();
			// An out-of-range or unreadable value sets the error flag, and the dismiss listener
			// then reopens this same dialog with the text still in it.
			try {
				if ((Integer.parseInt(temp) > 40) || (Integer.parseInt(temp) < 1)) inputerror = true;
				else {
					inputerror = false;
					gamebutton = temp;
				}
			} catch (NumberFormatException e) {
				inputerror = true;
			}
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Clears the flag so the dialog is not reopened, and SetRadio restores the checks and
			// fields from the stored macro.
			inputerror = false;
			SetRadio();
		  }
		});

		final AlertDialog alertdialog = alert.create();

		alertdialog.show();

		// Runs after either button closes the dialog; showing the same dialog again keeps the text
		// the user typed.
		alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    @Override
		    public void onDismiss(DialogInterface dialog) {
		        if (inputerror) alertdialog.show();
		    }
		});
	}

	/**
	 * Two stacked fields for x and y, filled from absx and absy; OK applies the same -1 to 1 rule
	 * to each.
	 */
	public void ShowAbsXYDialog(String message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(this);
		// Signed decimal keyboard, so values such as -0.5 can be typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setHint("absolute x");
		input.setText(absx);
		layout.addView(input);

		final EditText input2 = new EditText(this);
	    input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	    input2.setText(absy);
	    input2.setHint("absolute y");

	    layout.addView(input2);
	    alert.setView(layout);

	    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
			String temp = input.getText().toString();
			// Both values are stored only if both are readable and in range. y is not parsed when
			// x already fails.
			try {
				double dabsx = Double.valueOf(temp);
				if (dabsx>1.0 || dabsx<-1.0) inputerror = true;
				else {
					String temp2 = input2.getText().toString();
					double dabsy = Double.valueOf(temp2);
					if (dabsy>1.0 || dabsy<-1.0) inputerror = true;
					else {
						inputerror = false;
						absy = temp2;
						absx = temp;
					}
				}
			} catch (NumberFormatException e) {
				inputerror = true;
			}
	      }
	    });

	    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	// Clears the flag so the dismiss listener does not reopen the dialog, then restores
	    	// the stored state.
	    	inputerror = false;
			SetRadio();
		  }
	    });

	    final AlertDialog alertdialog = alert.create();

	    alertdialog.show();

	    alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	if (inputerror) alertdialog.show();
	        }
	    });
	}

	/**
	 * Single-field form of the XY dialog, used for both items 12 and 13, which share absrz.
	 */
	public void ShowAbsRzDialog(String message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setText(absrz);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String temp = input.getText().toString();
			try {
				double dabsrz = Double.valueOf(temp);
				// The range is inclusive, so exactly 1 and -1 are accepted.
				if (dabsrz>1.0 || dabsrz<-1.0) inputerror = true;
				else {
					inputerror = false;
					absrz = temp;
				}
			} catch (NumberFormatException e) {
				inputerror = true;
			}
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			inputerror = false;
			// Restores the list and fields from the stored macro.
			SetRadio();
		  }
		});

		final AlertDialog alertdialog = alert.create();

		alertdialog.show();

		alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    @Override
		    public void onDismiss(DialogInterface dialog) {
		        if (inputerror) alertdialog.show();
		    }
		});
	}

	/**
	 * Turns gamebutton into a zero-based press code and a release code 0x80 higher: button 5 gives
	 * 4 and 132. gamebutton must hold a valid integer here, or parseInt throws.
	 */
	public void SetButtonMacro() {
    	String bdn;
    	String bup;
    	int igamebutton = Integer.parseInt(gamebutton);
	    bdn = Globals.BinToHex((byte)(igamebutton - 1)).toUpperCase(Locale.US);
	    bup = Globals.BinToHex((byte)(igamebutton - 1 + 0x80)).toUpperCase(Locale.US);
	    // The repeat form starts with "05 00 FB" and the plain form with "02 02"; both carry the
	    // E8 press pair and then the E8 release pair.
	    if (!chkRepeat.isChecked()) buttonmacro = "02 02 E8 " + bdn + " E8 " + bup;
	    else buttonmacro = "05 00 FB E8 " + bdn + " E8 " + bup;
   }

	/**
	 * Scales each axis to one byte. Positive v gives round(127 * v), so 1.0 gives 127. Negative v
	 * gives round(127 * v + 255), so -1.0 gives 128 and -0.5 gives round(191.5) = 192. SetRadio
	 * reverses this.
	 */
	public void SetAbsXYMacro() {
		double dabsx = Double.valueOf(absx);
		double dabsy = Double.valueOf(absy);
		byte myabsx;
        byte myabsy;
		String hexvalx = "00";
		String hexvaly = "00";
		// Zero is handled apart so that it is written as 00 and not as 255; -0.0 also compares
		// equal to 0.
		if (dabsx == 0) hexvalx = "00";
		else if (dabsx > 0) {
			myabsx = (byte)Math.round((127.0 * dabsx));
	        hexvalx = Globals.BinToHex(myabsx);
		}
		else {
			myabsx = (byte)Math.round((127.0 * dabsx + 255.0));
			hexvalx = Globals.BinToHex(myabsx);
		}
		if (dabsy == 0) hexvaly = "00";
		else if (dabsy > 0) {
			myabsy = (byte)Math.round(127.0 * dabsy);
	        hexvaly = Globals.BinToHex(myabsy);
		}
		else {
			myabsy = (byte)Math.round(127.0 * dabsy + 255.0);
			hexvaly = Globals.BinToHex(myabsy);
		}
        // The repeat form adds FB and a trailing E9 pair with both axes at 00.
        if (!chkRepeat.isChecked()) absxymacro = "03 00 E9 " + hexvalx + " " + hexvaly;
        else absxymacro = "07 00 FB E9 " + hexvalx + " " + hexvaly + " E9 00 00";
    }

	/**
	 * Uses the same byte scaling as SetAbsXYMacro. Item 12 gets opcode EE and every other value of
	 * macro gets EA; the repeat form ends with that opcode at 00.
	 */
	public void SetAbsRzMacro() {
		double dabsrz = Double.valueOf(absrz);
		byte myabsrz;
        String hexvalrz = "00";
		if (dabsrz == 0) hexvalrz = "00";
		else if (dabsrz > 0) {
			myabsrz = (byte)Math.round(127.0 * dabsrz);
	        hexvalrz = Globals.BinToHex(myabsrz);
		}
		else {
			myabsrz = (byte)Math.round(127.0 * dabsrz + 255.0);
			hexvalrz = Globals.BinToHex(myabsrz);
		}
        String opcode = "EA";
        if (macro == 12) opcode = "EE";
        if (!chkRepeat.isChecked()) absrzmacro = "02 00 " + opcode + " " + hexvalrz;
        else absrzmacro =  "05 00 FB " + opcode + " " + hexvalrz + " " + opcode + " 00";
    }

}
