/*
 * Lets the user pick one of a fixed list of other actions for the current button, two preset hex
 * macros or a custom one typed into a dialog, and stores it in the shared Globals tables. onResume
 * restores the list check through SetRadio and keeps the starting macro that prefills the custom
 * dialog. List clicks record the choice, but the custom row counts only after its text passes
 * validation. Done writes the choice only if one was made: the presets fill both the base slot and
 * the slot Layer2Offset above it, the custom entry fills only the base slot, and WriteMacros runs
 * when the base string changes.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class Other extends Activity implements AdapterView.OnItemClickListener {


	ListView listView;
	/**
	 * Set by any committed choice; without it Done changes no table.
	 */
	Boolean selectionmade=false;
	/**
	 * Index of the committed row, used as the switch key in Done.
	 */
	int  macro=-1;
	Boolean inputerror = false;
	/**
	 * Macro that prefills the custom dialog; in Done it is compared with the new string to decide
	 * whether to call WriteMacros.
	 */
	String startingmacro = "";
	int currentselecteditem = -1;
	String custommacro = "";
	USBStuffApplication appState = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		
		String lay = getString(R.string.button_page_2);
		
		if (Globals.layer == 1) 
		{
			lay = getString(R.string.button_page_3);
		}
	
		
		TextView tv = (TextView)findViewById(R.id.textViewOther2); 
		
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);
		
		
		listView = (ListView) findViewById(R.id.listViewOther);

		String[] items = getResources().getStringArray(R.array.otherlist); 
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
		
		// Unlike SetRadio, this reads the base slot with no layer offset and overwrites the value
		// SetRadio stored.
		int sc = Globals.buttonscancodes[Globals.button];
		startingmacro = Globals.myMacroTable[sc];

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows other than 2 are presets and commit at once.
		if (position!=2)
		{
			macro = position;
			selectionmade=true;
			currentselecteditem=position;
		}
		else//custom
		{

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setMessage("Enter in 2 digit hex code string including make count and break count. Separate each byte with a space, ex: 03 00 04 FE 04");

			final EditText input = new EditText(this);
			input.setInputType(input.getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_VARIATION_FILTER);
			input.setText(startingmacro);
			alert.setView(input);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{	

					inputerror = false;
					custommacro = input.getText().toString();
					// The text needs two two-digit count fields and at least one more character;
					// the part from character 6 on must then hold exactly mkcount+bkcount bytes,
					// each two digits with single spaces between. For "03 00 04 FE 04", 3*3+0*3-1
					// = 8 is the length of "04 FE 04".
					if  (custommacro.length()<7)
					{		
						inputerror = true;

					}
					else
					{
						String macropart = custommacro.substring(6,custommacro.length());
						int mkcount = Globals.HexToBin(custommacro.substring(0,2));
						int bkcount = Globals.HexToBin(custommacro.substring(3,5));
						// A count that HexToBin reports as -1 is treated as invalid.
						if (mkcount==-1)
						{
							inputerror = true;
						}
						else if (bkcount==-1)
						{
							inputerror = true;
						}
						else if (mkcount*3+bkcount*3-1 == macropart.length())
						{						
							// Walks the byte list two digits at a time, dropping each pair and its
							// space, and stops at the first pair HexToBin reports as -1.
							while (macropart.length()>0){								
								int temp = Globals.HexToBin(macropart.substring(0,2));
								if (temp==-1)
								{
									inputerror = true;								
									break;
								}
								if (macropart.length()>2)
								{
									macropart = macropart.substring(3,macropart.length());
								}
								else
								{
									break;
								}
							}
						}
						else
						{
							inputerror = true;
						}
					}
					
					// Only a valid entry commits row 2; an invalid one keeps the previous choice,
					// and the dismiss listener reopens the dialog.
					if (!inputerror) {					
						macro=2;
						selectionmade=true;
						currentselecteditem=2;
						startingmacro = custommacro;	
						
						
					}
								

				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Canceled.
					inputerror = false;

					
					// The list has already checked row 2, so Cancel restores the committed row or
					// clears every row.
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


			alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					if (inputerror) {
						alertdialog.show();
					} 		



				}				


			});			


		}
		
	}		


	public void Done(View view) {
		if (selectionmade){
			String thismacrol2;
			int sc = Globals.buttonscancodes[Globals.button];
			// Read again before the slot is overwritten, so the comparison below sees the old
			// string.
			startingmacro = Globals.myMacroTable[sc];
			String thismacro = "";
			switch (macro){
				case 0:
					thismacro = "08 00 FC 02 D5 01 FC 02 BA 80";
					thismacrol2 = "08 00 FC 02 D5 00 FC 02 BA 40"; 
					Globals.myMacroTypes[sc] = Globals.MacroTypes.OTHER;
					Globals.myMacroTable[sc] = thismacro;
					Globals.myMacroIndex[sc] = macro;
					// Presets also fill the slot Layer2Offset above with a second string, so both
					// layers get a matching entry; the custom macro sets only the base slot.
					Globals.myMacroTable[(sc+Globals.Layer2Offset)] = thismacrol2;
					Globals.myMacroTypes[(sc+Globals.Layer2Offset)] = Globals.MacroTypes.OTHER;
					Globals.myMacroIndex[(sc+Globals.Layer2Offset)] = macro;
					break;
				case 1:
					thismacro = "08 08 FC 02 D5 01 FC 02 BA 80 FC 02 D5 01 FC 02 BA 80";
					thismacrol2 = "08 08 FC 02 D5 00 FC 02 BA 40 FC 02 D5 00 FC 02 BA 40";
					Globals.myMacroTypes[sc] = Globals.MacroTypes.OTHER;
					Globals.myMacroTable[sc] = thismacro;
					Globals.myMacroIndex[sc] = macro;
					Globals.myMacroTable[(sc+Globals.Layer2Offset)] = thismacrol2;
					Globals.myMacroTypes[(sc+Globals.Layer2Offset)] = Globals.MacroTypes.OTHER;
					Globals.myMacroIndex[(sc+Globals.Layer2Offset)] = macro;
					break;
				case 2://custom
					thismacro = custommacro;
					Globals.myMacroTypes[sc] = Globals.MacroTypes.OTHER;
					Globals.myMacroTable[sc] = custommacro;
					Globals.myMacroIndex[sc] = macro;
					break;
			}		
			
			
			// WriteMacros is skipped only when the new base-slot string equals the old one.
			if (!startingmacro.equals(thismacro)){
				appState.WriteMacros();
			}
		}
		Globals.killprogramoptions = true;
		finish();
	}

	public void SetRadio()
	{


		// Reads the layer-offset slot, whereas Done writes the base slot; on layer 1 this finds
		// the second preset string.
		int sc = (Globals.buttonscancodes[Globals.button]+Globals.layer*Globals.Layer2Offset);
		
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.OTHER)
		{
			if (Globals.myMacroIndex[sc]!=-1)
			{
					listView.setItemChecked(Globals.myMacroIndex[sc], true);
					currentselecteditem = Globals.myMacroIndex[sc];
					startingmacro = Globals.myMacroTable[sc];				
						

				
			}
		}

	}

	public void ClearRadio() 
	{

		// Unchecks every row and forgets the selection; used when the custom dialog is cancelled
		// with nothing committed.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, false);
		}	
		currentselecteditem = -1;
	}
}
