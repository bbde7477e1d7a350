/*
 * Lets the user bind one multimedia action to the current button and layer. A single-choice list
 * is filled from a string array, and a tap records its position; the last row instead opens a
 * dialog that asks for a four-digit hex code. Done turns the choice into a fixed byte string, or
 * one built from the custom code, and writes it into the shared Globals macro tables. SetRadio
 * runs on each resume and reads those tables back, checking the stored row and recovering the
 * custom code. The fields macro, selectionmade, customcode and currentselecteditem carry the
 * choice from the list and dialog through to Done.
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

import java.util.Locale;

public class MacroMultiMedia extends Activity implements AdapterView.OnItemClickListener {
	ListView listView;
	/**
	 * List position chosen last; Done maps it to a byte string and also stores it as the macro
	 * index.
	 */
	int macro;
	/**
	 * Stays false until a row is tapped or a valid custom code is accepted, so Done with no choice
	 * stores nothing and just closes.
	 */
	Boolean selectionmade;
	String customcode="";
	/**
	 * Set by Done when the custom code is unusable, which stops the screen from closing.
	 */
	boolean noend=false;
	/**
	 * Set by the OK handler when validation fails; the dismiss listener reopens the dialog while
	 * this is true.
	 */
	boolean inputerror=false;
	/**
	 * Row to check again when the custom dialog is cancelled, or -1 to clear every row instead.
	 */
	int currentselecteditem=-1;
	USBStuffApplication appState=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_macro_multi_media);
		String lay=getString(R.string.button_page_2);
		// Layer 1 titles the screen as page 3, and any other layer shows page 2.
		if(Globals.layer==1) { lay=getString(R.string.button_page_3); }
		TextView tv=(TextView)findViewById(R.id.textViewMacroMultiMedia2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button]+" - "+lay);
		listView=(ListView)findViewById(R.id.listView6);
		String[] items=getResources().getStringArray(R.array.multimedialist);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,items);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		selectionmade=false;
		customcode="";
		appState=((USBStuffApplication)this.getApplicationContext());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Restores the check mark and the custom code from the stored tables each time the screen
		// comes back to the front.
		SetRadio();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		int lastitem=listView.getCount()-1;
		// Tapping the last row checks it at once, so Cancel has to put the check back on the
		// earlier row or clear all rows.
		if(position==lastitem) {
			AlertDialog.Builder alert=new AlertDialog.Builder(this);
			alert.setMessage("Enter in 4 digit hex code of desired command, example: 00CD for Play/Pause");
			final EditText input=new EditText(this);
			input.setInputType(input.getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_VARIATION_FILTER);
			// Prefilled with the code recovered by SetRadio or the last accepted one; a reopened
			// dialog keeps the text typed into it.
			input.setText(customcode);
			alert.setView(input);
			alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					String value=input.getText().toString();
					// Accepts exactly four characters whose two halves each pass HexToBin; for
					// example, "00CD" is checked as "00" and "CD".
					if(value.length()!=4) { inputerror=true; }
					else {
						String lb=value.substring(0,2);
						String hb=value.substring(2,value.length());
						if(Globals.HexToBin(lb)==-1) { inputerror=true; }
						else if(Globals.HexToBin(hb)==-1) { inputerror=true; }
						else {
							inputerror=false;
							customcode=value;
							macro=position;
							selectionmade=true;
							currentselecteditem=position;
						}
					}
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					inputerror=false;
					if(currentselecteditem!=-1) {
						listView.setItemChecked(currentselecteditem, true);
					}
					else {
						ClearRadio();
					}
				}
			});
			final AlertDialog alertdialog=alert.create();
			alertdialog.show();
			// Reopen the dialog until a valid code is entered or the user cancels
			alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if(inputerror) {
						alertdialog.show();
					}
				}
			});
		}
		else {
			macro=position;
			selectionmade=true;
			currentselecteditem=position;
		}
		
	}
	
	public void Done(View view) {
		noend=false;
		if(selectionmade) {
			String thismacro="";
			// Macro slot for this button: layer 0 uses the button's scan code directly, and each
			// higher layer adds Layer2Offset.
			int sc=Globals.buttonscancodes[Globals.button]+(Globals.layer*Globals.Layer2Offset);
			String startingmacro=Globals.myMacroTable[sc];
			switch(macro) {
			case 0:	thismacro="0A 00 FC 03 E1 CD 00 FC 03 E1 00 00"; break;
			case 1: thismacro="05 05 FC 03 E1 E9 00 FC 03 E1 00 00"; break;
			case 2: thismacro="05 05 FC 03 E1 EA 00 FC 03 E1 00 00"; break;
			case 3: thismacro="0A 00 FC 03 E1 E2 00 FC 03 E1 00 00"; break;
			case 4: thismacro="0A 00 FC 03 E1 B7 00 FC 03 E1 00 00"; break;
			case 5: thismacro="0A 00 FC 03 E1 B5 00 FC 03 E1 00 00"; break;
			case 6: thismacro="0A 00 FC 03 E1 B6 00 FC 03 E1 00 00"; break;
			case 7: thismacro="0A 00 FC 03 E1 B8 00 FC 03 E1 00 00"; break;
			case 8: thismacro="0A 00 FC 03 E1 23 02 FC 03 E1 00 00"; break;
			case 9: thismacro="0A 00 FC 03 E1 24 02 FC 03 E1 00 00"; break;
			case 10: thismacro="0A 00 FC 03 E1 40 00 FC 03 E1 00 00"; break;
			case 11: thismacro="0A 00 FC 03 E1 21 02 FC 03 E1 00 00"; break;
			case 12: thismacro="0A 00 FC 03 E1 83 01 FC 03 E1 00 00"; break;
			case 13: thismacro="0A 00 FC 03 E1 8A 01 FC 03 E1 00 00"; break;
			case 14: thismacro="0A 00 FC 03 E1 8D 01 FC 03 E1 00 00"; break;
			case 15: thismacro="0A 00 FC 03 E1 8E 01 FC 03 E1 00 00"; break;
			case 16: thismacro="0A 00 FC 03 E1 92 01 FC 03 E1 00 00"; break;
			case 17: thismacro="05 05 FC 03 E1 45 00 FC 03 E1 00 00"; break;
			case 18: thismacro="05 05 FC 03 E1 44 00 FC 03 E1 00 00"; break;
			case 19: thismacro="05 05 FC 03 E1 42 00 FC 03 E1 00 00"; break;
			case 20: thismacro="05 05 FC 03 E1 43 00 FC 03 E1 00 00"; break;
			case 21: thismacro="08 00 FC 02 E2 02 FC 02 E2 00"; break;
			case 22: thismacro="08 00 FC 02 E2 04 FC 02 E2 00"; break;
			case 23:
				// The code is entered high byte first but written low byte first, so "00CD" yields
				// "0A 00 FC 03 E1 CD 00 FC 03 E1 00 00".
				if(customcode.length()==4) {
					String hb=customcode.substring(0,2).toUpperCase(Locale.US);
					String lb=customcode.substring(2,customcode.length()).toUpperCase(Locale.US);
					thismacro="0A 00 FC 03 E1 "+lb+" "+hb+" FC 03 E1 00 00";
				}
				else {
					Globals.PattiDialog(this,"Error","Error on the custom code entered");
					noend=true;
				}
				break;
			}
			if(!noend) {
				Globals.myMacroTypes[sc]=Globals.MacroTypes.MULTIMEDIA;
				Globals.myMacroIndex[sc]=macro;
				Globals.myMacroTable[sc]=thismacro;
				if(startingmacro!=thismacro) {
					appState.WriteMacros();
				}
			}
		}
		// After a bad custom code nothing is stored, and the screen stays open so another choice
		// can be made.
		if(!noend) {
			Globals.killprogramoptions=true;
			finish();
		}
	}
	
	public void SetRadio() {
		int sc=Globals.buttonscancodes[Globals.button]+(Globals.layer*Globals.Layer2Offset);
		currentselecteditem=-1;
		if(Globals.myMacroTypes[sc]==Globals.MacroTypes.MULTIMEDIA) {
			String thismacro=Globals.myMacroTable[sc];
			if(Globals.myMacroIndex[sc]!=-1) {
				listView.setItemChecked(Globals.myMacroIndex[sc], true);
				currentselecteditem=Globals.myMacroIndex[sc];
			}
			// For that example, pos is 12, so characters 18–19 give "00" and 15–16 give "CD",
			// rebuilt as "00CD". Strings without "E1", such as those of positions 21 and 22, give
			// -1 and leave customcode unchanged.
			int pos=thismacro.indexOf("E1");
			if(pos>0) {
				// Stored as low byte then high byte; rebuild the code as high byte first
				customcode=thismacro.substring(pos+6,pos+8)+thismacro.substring(pos+3,pos+5);
			}
		}
	}
	
	public void ClearRadio() {
		// Unchecks every row and forgets the selection; it is used when the custom dialog is
		// cancelled with no row chosen before.
		for(int i=0; i<listView.getCount(); i++) {
			listView.setItemChecked(i, false);
		}
		currentselecteditem=-1;
	}
	
}
