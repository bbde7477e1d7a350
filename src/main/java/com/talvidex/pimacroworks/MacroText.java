package com.talvidex.pimacroworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

public class MacroText extends Activity implements View.OnTouchListener {

	TextView tvmacro;
	CheckBox chkRepeat;
	String textmacro = "";
	Button[] buttons; 

	
	// References to GlobalVariables
	USBStuffApplication appState = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_macro_text);
		
		// set the screen label
		String lay = this.getString(R.string.button_page_2);
		if (Globals.layer==1) lay = this.getString(R.string.button_page_3);
		TextView tv = (TextView)findViewById(R.id.textViewMacroText2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);
		
		// create a handle to the TextView for the screen macro and get handle to repeat checkbox
		tvmacro = (TextView)findViewById(R.id.textViewMacroText3);
		chkRepeat = (CheckBox)findViewById(R.id.checkBoxText1);

		// create array of Buttons and write listeners on the array
		buttons = new Button[104];
        // The layout must define buttonMacroText1 to buttonMacroText104. A missing id leaves a
        // null entry, and the listener call then throws.
        for (int i = 0; i < buttons.length; i++) {
	        String buttonID = "buttonMacroText" + (i+1);
	        int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
	        buttons[i] = ((Button)findViewById(resID));
	        buttons[i].setOnTouchListener(this);
        }
        
		// create reference to global variables and variable within
		appState = ((USBStuffApplication)getApplicationContext());
	}


	//////////////////////////////////////////////////
	///// onResume()																								/////
	//////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();	
		SetRadio();
	}


	//////////////////////////////////////////////////
	///// onTouch()																									/////
	//////////////////////////////////////////////////
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Each button's tag holds its HID code in decimal, shown here in hex. A tag that is
			// not a number throws before anything is appended, and the catch leaves the macro
			// unchanged.
			try {
	       		//Get the tag for the button. (Contains HID code)
	       		int hidcode = Integer.parseInt(v.getTag().toString());
	       		// check down or up
	       		if (event.getAction() == MotionEvent.ACTION_DOWN) { // build down chunk
	       			// Press appends the code alone. Release appends FE and the code, giving "04 FE
	       			// 04" for a tap of 'a'.
	       			textmacro = textmacro + " " + Globals.BinToHex((byte)hidcode).toUpperCase(Locale.US);
	       			textmacro = textmacro.trim();
	       		}
	       		else if (event.getAction() == MotionEvent.ACTION_UP) {
	       			textmacro = textmacro + " FE " + Globals.BinToHex((byte)hidcode).toUpperCase(Locale.US);
	       			textmacro = textmacro.trim();
	       		}
				if (textmacro != null) tvmacro.setText(textmacro);
	     	}
	     	catch (Exception ex) {
	     	}   
	        // Returning false leaves the touch unconsumed, so the button keeps its normal press
	        // handling.
	        return false;
	}

	
	//////////////////////////////////////////////////
	///// Done()																										/////
	//////////////////////////////////////////////////
	public void Done(View view) {
		if (chkRepeat.isChecked() && !textmacro.equals("")) textmacro = "FB " + textmacro;
		int sc = Globals.buttonscancodes[Globals.button] + (Globals.layer * Globals.Layer2Offset);
		// Same count rule as the simple editor: n codes span 3n-1 characters, so (length+1)/3
		// gives n.
		String mkcnt = Globals.BinToHex((byte)((textmacro.length() + 1)/3)).toUpperCase(Locale.US);
		String fullmacro = mkcnt + " 00 " + textmacro;
		if (textmacro.equals("")) fullmacro ="";
		if (!Globals.myMacroTable[sc].equals(fullmacro)) {
			Globals.myMacroTable[sc] = fullmacro;
			Globals.myMacroTypes[sc] = Globals.MacroTypes.TEXT;
			if (textmacro.equals("")) {
				Globals.myMacroTable[sc] = "";
				Globals.myMacroTypes[sc] = Globals.MacroTypes.BLANK;
				Globals.myMacroIndex[sc] = -1;
			}
			appState.WriteMacros();
		}
		Globals.killprogramoptions=true;
		// Closes the simple text editor as well when it is resumed beneath this screen.
		Globals.killsimpletext = true;
		finish();
	}		


	//////////////////////////////////////////////////
	///// Clear()																										/////
	//////////////////////////////////////////////////
	public void Clear(View view) {
		// Discards the codes entered so far. The view shows the placeholder string rather than an
		// empty macro.
		textmacro = "";
		tvmacro.setText(getString(R.string.macro_text_3));
	}

	
	//////////////////////////////////////////////////
	///// SetRadio()																								/////
	//////////////////////////////////////////////////
	public void SetRadio() {
		int sc = (Globals.buttonscancodes[Globals.button] + (Globals.layer * Globals.Layer2Offset));
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.TEXT) {
			// Skips the first 6 characters, the count and the following 00, leaving the codes that
			// Done and the key presses build on.
			textmacro = Globals.myMacroTable[sc].substring(6, Globals.myMacroTable[sc].length());
			chkRepeat.setChecked(false);
			// see if the first chunk is FB if so check box and strip it
			if (textmacro.substring(0, 2).toUpperCase(Locale.US).equals("FB")) {
				textmacro = textmacro.substring(3, textmacro.length()).trim();
				chkRepeat.setChecked(true);
			}
			tvmacro.setText(textmacro);
		}
	}
	
	
}
