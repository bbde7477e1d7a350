/*
 * Lets the user pick one of a fixed list of mouse actions for the current button and layer, builds
 * the matching hex macro string and stores it in the shared Globals tables. onResume calls
 * SetRadio, which reads the stored macro back to restore the list check, the repeat box and the
 * count, then rebuilds mousemacro. List clicks and the checkbox rebuild it through SetMouseMacro,
 * and rows from index 3 on first need a count from a dialog that reopens until it gets 1 to 127.
 * Done writes the type, index and string to the slot at scancode plus layer times Layer2Offset.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class MouseRelative extends Activity implements AdapterView.OnItemClickListener {


	ListView listView;
	CheckBox  chkRepeat;
	/**
	 * Count kept as the typed text; only values from 1 to 127 are stored here, and SetMouseMacro
	 * parses it.
	 */
	String mickeys="10";
	/**
	 * Last built macro; SetMouseMacro leaves it unchanged while nothing is selected, so on a fresh
	 * screen with no choice Done stores an empty string.
	 */
	String mousemacro="";
	int    currentselecteditem=-1;
	/**
	 * Row clicked while the count dialog is open; it is copied into currentselecteditem only once
	 * a valid count is entered.
	 */
	int    tempcurrentselecteditem=-1;
	/**
	 * Set by the dialog's OK handler and read by its dismiss listener to decide whether to reopen
	 * the dialog.
	 */
	boolean inputerror = false;
	USBStuffApplication appState = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mouse_relative);
	
		
		String lay = getString(R.string.button_page_2);
		
		if (Globals.layer == 1) 
		{
			lay = getString(R.string.button_page_3);
		}
		
		
		TextView tv = (TextView)findViewById(R.id.textViewMouseRelative2); 
		
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);
		
		chkRepeat = (CheckBox) findViewById(R.id.checkBoxMouseRelative1);
		
		listView = (ListView) findViewById(R.id.listViewMouseRelative);

		String[] items = getResources().getStringArray(R.array.mouserelativelist); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>
		(this, android.R.layout.simple_list_item_single_choice, items);

		listView.setAdapter(adapter);				
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		appState = ((USBStuffApplication)getApplicationContext());
		
	}


	@Override
	public void onResume() {

		super.onResume();
		SetRadio();		
		
	}


	public void Done(View view) 
	{
		// Same slot formula as SetRadio, so the screen reads and writes one entry per button and
		// layer.
		int sc = (Globals.buttonscancodes[Globals.button]+Globals.layer*Globals.Layer2Offset);
		
		
		Globals.myMacroTypes[sc] = Globals.MacroTypes.MOUSER;
		Globals.myMacroIndex[sc] = currentselecteditem;
		if (mousemacro != Globals.myMacroTable[sc]){
			Globals.myMacroTable[sc] = mousemacro; 
			appState.WriteMacros();
		}
		
		
		// Both flags stay set in Globals as the screen closes.
		Globals.killmouseoptions = true;
		Globals.killprogramoptions = true;
		finish();
	}

	public void CheckChange(View view) 
	{
		SetMouseMacro();
	}

	public void SetMouseMacro() 
	{
		if (currentselecteditem!=-1)
		{
			// The dialog only stores counts from 1 to 127, so the value fits one signed byte.
			int imickeys = Integer.parseInt(mickeys);
			switch (currentselecteditem) {

			// The first two fields sum to the number of bytes after them (5+0 here, 6+0 with
			// repeat), the rule Other's custom dialog also checks; the repeat form inserts FB and
			// raises the first field by one.
			case 0:
				if (!chkRepeat.isChecked())
					mousemacro="05 00 F0 00 FE F0 00";
				else
					mousemacro="06 00 FB F0 00 FE F0 00";
				break;

			case 1:
				if (!chkRepeat.isChecked())
					mousemacro="0C 00 F0 00 FE F0 00 FD 0A F0 00 FE F0 00";
				else
					mousemacro="0D 00 FB F0 00 FE F0 00 FD 0A F0 00 FE F0 00";
				break;

			case 2:
				if (!chkRepeat.isChecked())
					mousemacro="02 03 F0 00 FE F0 00";
				else
					mousemacro="03 03 FB F0 00 FE F0 00";
				break;

			// Cases 3, 5 and 8 store 256 minus the count, and cases 4, 6 and 7 store the count
			// itself; for a count of 10, (byte)246 has the bit pattern of -10, and SetRadio turns
			// any byte above 127 back into 256 minus it, giving 10.
			case 3:
				 
					
							
						if (chkRepeat.isChecked())
							mousemacro="05 00 FB F4 " + Globals.BinToHex((byte)(256-imickeys)).toUpperCase(Locale.US) + " F4 00";
						else
							mousemacro="04 00 F4 " + Globals.BinToHex((byte)(256-imickeys)).toUpperCase(Locale.US) + " F4 00";
				
				break;

			case 4:
				 
					
							
						if (chkRepeat.isChecked())
							mousemacro="05 00 FB F4 " + Globals.BinToHex((byte)(imickeys)).toUpperCase(Locale.US) + " F4 00";
						else
							mousemacro="04 00 F4 " + Globals.BinToHex((byte)(imickeys)).toUpperCase(Locale.US) + " F4 00";
				
				break;

			case 5:
				 
					
							
						if (chkRepeat.isChecked())
							mousemacro="05 00 FB F5 " + Globals.BinToHex((byte)(256-imickeys)).toUpperCase(Locale.US) + " F5 00";
						else
							mousemacro="04 00 F5 " + Globals.BinToHex((byte)(256-imickeys)).toUpperCase(Locale.US) + " F5 00";
				
				break;

			case 6:
				 
					
							
						if (chkRepeat.isChecked())
							mousemacro="05 00 FB F5 " + Globals.BinToHex((byte)(imickeys)).toUpperCase(Locale.US) + " F5 00";
						else
							mousemacro="04 00 F5 " + Globals.BinToHex((byte)(imickeys)).toUpperCase(Locale.US) + " F5 00";
				
				break;

			case 7:
				 
					
							
						if (chkRepeat.isChecked())
							mousemacro="05 00 FB F7 " + Globals.BinToHex((byte)(imickeys)).toUpperCase(Locale.US) + " F7 00";
						else
							mousemacro="04 00 F7 " + Globals.BinToHex((byte)(imickeys)).toUpperCase(Locale.US) + " F7 00";
				
				break;

			case 8:
				 
					
							
						if (chkRepeat.isChecked())
							mousemacro="05 00 FB F7 " + Globals.BinToHex((byte)(256-imickeys)).toUpperCase(Locale.US) + " F7 00";
						else
							mousemacro="04 00 F7 " + Globals.BinToHex((byte)(256-imickeys)).toUpperCase(Locale.US) + " F7 00";
				
				break;


			}
		}

	}


	public void ShowMickeyDialog(String message) 
	{


		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(message);

		final EditText input = new EditText(this);
		// The keyboard is numeric, but an empty entry still reaches the parse below.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(mickeys);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{

				String temp = input.getText().toString();
				int value;
				try {
					value = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					// Empty or non-numeric input counts as out of range
					value = 0;
				}
				// For example, 200 or an empty field sets inputerror and the dismiss listener
				// reopens the dialog; a valid count commits the pending row and rebuilds the
				// macro.
				if  (value>127 || value<1)
				{		
					inputerror = true;

				}
				else
				{
					inputerror = false;
					mickeys = temp;
					currentselecteditem = tempcurrentselecteditem;
					SetMouseMacro();					

				}






			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Canceled.
				inputerror = false;

				// The list has already moved its check to the clicked row, so Cancel puts it back
				// on the committed choice or clears every row.
				if (currentselecteditem!=-1)
				{
					listView.setItemChecked(currentselecteditem, true);
				}
				else
				{
					ClearRadio();
				}
			}
		});

		final AlertDialog alertdialog = alert.create();
		alertdialog.show();

		// Dismissal follows either button; only an invalid OK leaves inputerror set, so the Cancel
		// button ends the loop.
		alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				if (inputerror) {
					alertdialog.show();
				} 

			}
		});


	}




	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Rows 0 to 2 need no count and take effect at once; any other row waits for the count
		// dialog.
		if (position>-1 && position<3)
		{

			currentselecteditem = position;

			SetMouseMacro();

		}else
		{
			tempcurrentselecteditem = position;
			//Mickeys
			ShowMickeyDialog("Enter mickeys (1-127)");			

		}


	}

	public void SetRadio()
	{


		int sc = (Globals.buttonscancodes[Globals.button]+Globals.layer*Globals.Layer2Offset);

		// Reset first, so a slot holding another type leaves nothing selected and the
		// SetMouseMacro call below changes nothing.
		currentselecteditem = -1;
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.MOUSER)
		{						
					String thismacro = Globals.myMacroTable[sc];
					String repeat = "";
					String fb = "FB";
					// The third field, at characters 6-7, is FB only in the repeat forms built by
					// SetMouseMacro; the length check keeps the substring in range.
					if (thismacro.length()>8)
					{	repeat = thismacro.substring(6, 8).toUpperCase(Locale.US);
						if (repeat.equals(fb))
						{
							chkRepeat.setChecked(true);
						}
						else
						{
							chkRepeat.setChecked(false);
						}
					}
					if (Globals.myMacroIndex[sc]!=-1)
					{
						listView.setItemChecked(Globals.myMacroIndex[sc], true);
						currentselecteditem = Globals.myMacroIndex[sc];
						// For count rows the count sits at characters 12-13 in the repeat form "05
						// 00 FB F4 XX ..." and at 9-10 in "04 00 F4 XX ...", whose 17 characters
						// pass the length check.
						if (Globals.myMacroIndex[sc]>2 && thismacro.length()>16){
							if (repeat.equals(fb))
							{							
								String mick = thismacro.substring(12, 14);
								int tempmickeys = Globals.HexToBin(mick);
								// Values above 127 were stored as 256 minus the count, so if
								// HexToBin yields 246 the count becomes 10.
								if (tempmickeys>127)
								{
									mickeys = Integer.toString(256-tempmickeys);
								}
								else
								{
									mickeys = Integer.toString(tempmickeys);
								}
							}
							else
							{
								String mick = thismacro.substring(9, 11);
								int tempmickeys = Globals.HexToBin(mick);
								if (tempmickeys>127)
								{
									mickeys = Integer.toString(256-tempmickeys);
								}
								else
								{
									mickeys = Integer.toString(tempmickeys);
								}
							}
						}					
					}
				
			

		}
		// The restored choice and count rebuild the macro, so Done keeps it unless it is changed.
		SetMouseMacro();

	}

	public void ClearRadio() 
	{

		// Unchecks every row and forgets the selection; used when the dialog is cancelled with
		// nothing committed.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, false);
		}	
		currentselecteditem = -1;
	}	
}
