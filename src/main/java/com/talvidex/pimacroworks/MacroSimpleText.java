/*
 * Lets the user type a plain-text macro for the selected button and layer, turning each character
 * into a chunk of hex codes through the 128-entry asciitohid table and storing the result in the
 * shared Globals macro tables. onCreate builds the table. onResume either finishes, when
 * killsimpletext was raised, or calls SetRadio to turn a stored TEXT macro back into editable
 * text. Done converts the edit box contents forward and saves them with WriteMacros, while a
 * TextWatcher strips any character outside an allowed set as it is typed. Macros the table cannot
 * express are handed to MacroText, which edits the raw codes and uses the same count-plus-00
 * layout.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

//////////////////////////////////////////////////
///// class MacroSimpleText																						/////
//////////////////////////////////////////////////
public class MacroSimpleText extends Activity implements TextWatcher {

	// UI objects
	TextView tv;
	EditText editText;
	/**
	 * Selection start captured in onTextChanged; CheckForbiddenText puts the caret back there
	 * after rewriting the text, clamped to the new length.
	 */
	int cursorst = 0;
	/**
	 * Indexed by character code and filled in onCreate; Done reads it forward and LookUpAscii
	 * searches it backward, returning the first match, so a chunk decodes to the right character
	 * only while each non-empty entry is distinct.
	 */
	String[] asciitohid = null;
	CheckBox chkRepeat;

	// References to GlobalVariables
	USBStuffApplication appState = null;

	//////////////////////////////////////////////////
	///// onCreate()																								/////
	//////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_macro_simple_text);
		
		// set the screen label
		String lay = this.getString(R.string.button_page_2);
		// Layer 1 gets the page-3 label; any other layer value keeps the page-2 label.
		if (Globals.layer==1) lay = this.getString(R.string.button_page_3);
		tv = (TextView)findViewById(R.id.textViewMacroSimpleText2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);
		
		// create handle to edit text
		editText = (EditText)findViewById(R.id.editTextMacroSimpleView1);
		// The watcher is registered before onResume runs, so the setText calls in SetRadio and
		// CheckForbiddenText also pass through afterTextChanged.
		editText.addTextChangedListener(this);
		
		// create handle to check box
		chkRepeat = (CheckBox)findViewById(R.id.checkBoxTextSimple1);
		
		// create reference to global variables and variable within
		appState = ((USBStuffApplication)getApplicationContext());
		
		// set up array for looking up macros
		
		asciitohid = new String[128];
		// Each entry is either empty, a three-token chunk of 8 characters, or a six-token chunk of
		// 17 characters beginning with E1; SetRadio cuts the stored macro using exactly these two
		// widths, so a new entry of another length would break parsing.
		asciitohid[0]="";
		asciitohid[1]="";
		asciitohid[2]="";
		asciitohid[3]="";
		asciitohid[4]="";
		asciitohid[5]="";
		asciitohid[6]="";
		asciitohid[7]="";
		asciitohid[8]="";
		asciitohid[9]="";
		// The line feed at index 10 is the only control code with an entry, so newlines inside the
		// text survive into the macro while other control codes are dropped.
		asciitohid[10]="28 FE 28";
		asciitohid[11]="";
		asciitohid[12]="";
		asciitohid[13]="";
		asciitohid[14]="";
		asciitohid[15]="";
		asciitohid[16]="";
		asciitohid[17]="";
		asciitohid[18]="";
		asciitohid[19]="";
		asciitohid[20]="";
		asciitohid[21]="";
		asciitohid[22]="";
		asciitohid[23]="";
		asciitohid[24]="";
		asciitohid[25]="";
		asciitohid[26]="";
		asciitohid[27]="";
		asciitohid[28]="";
		asciitohid[29]="";
		asciitohid[30]="";
		asciitohid[31]="";
		asciitohid[32]="2C FE 2C"; // space
		asciitohid[33]="E1 1E FE 1E FE E1"; // !
		asciitohid[34]="E1 34 FE 34 FE E1"; // "
		asciitohid[35]="E1 20 FE 20 FE E1"; // #
		asciitohid[36]="E1 21 FE 21 FE E1"; // $
		asciitohid[37]="E1 22 FE 22 FE E1"; // %
		asciitohid[38]="E1 24 FE 24 FE E1"; // &
		asciitohid[39]="34 FE 34"; // '
		asciitohid[40]="E1 26 FE 26 FE E1"; // (
		asciitohid[41]="E1 27 FE 27 FE E1"; // )
		asciitohid[42]="E1 25 FE 25 FE E1"; // *
		asciitohid[43]="E1 2E FE 2E FE E1"; // +
		asciitohid[44]="36 FE 36"; // ,
		asciitohid[45]="2D FE 2D"; // -
		asciitohid[46]="37 FE 37"; // .
		asciitohid[47]="38 FE 38"; // /
		asciitohid[48]="27 FE 27"; // 0
		asciitohid[49]="1E FE 1E"; // 1
		asciitohid[50]="1F FE 1F"; // 2
		asciitohid[51]="20 FE 20"; // 3
		asciitohid[52]="21 FE 21"; // 4
		asciitohid[53]="22 FE 22"; // 5
		asciitohid[54]="23 FE 23"; // 6
		asciitohid[55]="24 FE 24"; // 7
		asciitohid[56]="25 FE 25"; // 8
		asciitohid[57]="26 FE 26"; // 9
		asciitohid[58]="E1 33 FE 33 FE E1"; // :
		asciitohid[59]="33 FE 33"; // ;
		asciitohid[60]="E1 36 FE 36 FE E1"; // <
		asciitohid[61]="2E FE 2E"; // =
		asciitohid[62]="E1 37 FE 37 FE E1"; // >
		asciitohid[63]="E1 38 FE 38 FE E1"; // ?
		asciitohid[64]="E1 1F FE 1F FE E1"; // @
		asciitohid[65]="E1 04 FE 04 FE E1"; // A
		asciitohid[66]="E1 05 FE 05 FE E1"; // B
		asciitohid[67]="E1 06 FE 06 FE E1"; // C
		asciitohid[68]="E1 07 FE 07 FE E1"; // D
		asciitohid[69]="E1 08 FE 08 FE E1"; // E
		asciitohid[70]="E1 09 FE 09 FE E1"; // F
		asciitohid[71]="E1 0A FE 0A FE E1"; // G
		asciitohid[72]="E1 0B FE 0B FE E1"; // H
		asciitohid[73]="E1 0C FE 0C FE E1"; // I
		asciitohid[74]="E1 0D FE 0D FE E1"; // J
		asciitohid[75]="E1 0E FE 0E FE E1"; // K
		asciitohid[76]="E1 0F FE 0F FE E1"; // L
		asciitohid[77]="E1 10 FE 10 FE E1"; // M
		asciitohid[78]="E1 11 FE 11 FE E1"; // N
		asciitohid[79]="E1 12 FE 12 FE E1"; // O
		asciitohid[80]="E1 13 FE 13 FE E1"; // P
		asciitohid[81]="E1 14 FE 14 FE E1"; // Q
		asciitohid[82]="E1 15 FE 15 FE E1"; // R
		asciitohid[83]="E1 16 FE 16 FE E1"; // S
		asciitohid[84]="E1 17 FE 17 FE E1"; // T
		asciitohid[85]="E1 18 FE 18 FE E1"; // U
		asciitohid[86]="E1 19 FE 19 FE E1"; // V
		asciitohid[87]="E1 1A FE 1A FE E1"; // W
		asciitohid[88]="E1 1B FE 1B FE E1"; // X
		asciitohid[89]="E1 1C FE 1C FE E1"; // Y
		asciitohid[90]="E1 1D FE 1D FE E1"; // Z
		asciitohid[91]="2F FE 2F"; // [
		asciitohid[92]="31 FE 31";	 // 	Back slash 
		asciitohid[93]="30 FE 30"; // ]
		asciitohid[94]="E1 23 FE 23 FE E1"; // ^
		asciitohid[95]="E1 2D FE 2D FE E1"; // _
		asciitohid[96]="35 FE 35";  // `
		asciitohid[97]="04 FE 04"; // a
		asciitohid[98]="05 FE 05"; // b
		asciitohid[99]="06 FE 06"; // c
		asciitohid[100]="07 FE 07"; // d
		asciitohid[101]="08 FE 08"; // e
		asciitohid[102]="09 FE 09"; // f
		asciitohid[103]="0A FE 0A"; // g
		asciitohid[104]="0B FE 0B"; // h
		asciitohid[105]="0C FE 0C"; // i
		asciitohid[106]="0D FE 0D"; // j
		asciitohid[107]="0E FE 0E"; // k
		asciitohid[108]="0F FE 0F"; // l
		asciitohid[109]="10 FE 10"; // m
		asciitohid[110]="11 FE 11"; // n
		asciitohid[111]="12 FE 12"; // o
		asciitohid[112]="13 FE 13"; // p
		asciitohid[113]="14 FE 14"; // q
		asciitohid[114]="15 FE 15"; // r
		asciitohid[115]="16 FE 16"; // s
		asciitohid[116]="17 FE 17"; // t
		asciitohid[117]="18 FE 18"; // u
		asciitohid[118]="19 FE 19"; // v
		asciitohid[119]="1A FE 1A"; // w
		asciitohid[120]="1B FE 1B"; // x
		asciitohid[121]="1C FE 1C"; // y
		asciitohid[122]="1D FE 1D"; // z
		asciitohid[123]="E1 2F FE 2F FE E1"; // {
		asciitohid[124]="E1 31 FE 31 FE E1"; // |
		asciitohid[125]="E1 30 FE 30 FE E1"; // }
		asciitohid[126]="E1 35 FE 35 FE E1"; // ~
		// Code 127 stays empty like the other control codes, so Done skips it.
		asciitohid[127]="";
	}

	//////////////////////////////////////////////////
	///// onResume()																								/////
	//////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();
		
		// Did we get killed
		if (Globals.killsimpletext==true) {
			// we were killed
			Globals.killsimpletext=false;
	    	// The flag is cleared before finishing so the next opening of this screen is not
	    	// closed again; LaunchAdvanced and MacroText.Done raise it, so coming back from the
	    	// raw-code editor closes this screen instead of reloading it.
	    	finish();
		}
		else {
			// In mode 1 a warning is shown first; its Cancel button finishes this screen, while OK
			// lets the loading below stand.
			if (Globals.mode == 1) ShowWarning();
	
			// we were not killed so do onResume
			SetRadio();
		}
	}


	//////////////////////////////////////////////////
	///// Done()																										/////
	//////////////////////////////////////////////////
	public void Done(View view) {
		// Leading and trailing whitespace, including newlines, is trimmed before conversion; inner
		// newlines are kept and use table entry 10.
		String simpletext = editText.getText().toString().trim();
		String textmacro = "";
		for (int i = 0; i < simpletext.length(); ++i) {			
			// Each character is cast to a byte and used directly as the table index; for codes
			// 0–127 the byte equals the character code.
			byte[] temp = stringToBytesASCII(simpletext.substring(i, i+1));
			// Characters with an empty entry add nothing and vanish from the macro; each mapped
			// chunk is followed by a space that the trim below removes from the end.
			if (asciitohid[temp[0]] != "") textmacro = textmacro + asciitohid[temp[0]] + " ";
		}
		textmacro = textmacro.trim();
		// The FB marker is added only to a non-empty macro, so empty text never becomes a lone FB.
		if (chkRepeat.isChecked() && !textmacro.equals("")) textmacro = "FB " + textmacro;			
		// Slot in the shared macro tables: the button's scan code plus one Layer2Offset per layer
		// above 0.
		int sc = Globals.buttonscancodes[Globals.button] + (Globals.layer * Globals.Layer2Offset);
		// Each token is two hex digits and tokens are joined by single spaces, so n tokens take
		// 3n-1 characters and (length+1)/3 gives n; for example FB 04 FE 04 is 11 characters and
		// yields 12/3 = 4, the count SetRadio later checks against the tokens it parses.
		String mkcnt = Globals.BinToHex((byte)((textmacro.length() + 1)/3)).toUpperCase(Locale.US);
		// Stored layout is the count, a 00 token, then the codes, e.g. 04 00 FB 04 FE 04; both
		// SetRadio methods skip these first six characters to get back to the codes.
		String fullmacro = mkcnt + " 00 " + textmacro;
		if (textmacro.equals("")) fullmacro ="";
		// The tables and storage are touched only when the stored string differs, so pressing Done
		// without changes skips WriteMacros.
		if (!Globals.myMacroTable[sc].equals(fullmacro)) {
			Globals.myMacroTable[sc] = fullmacro;
			Globals.myMacroTypes[sc] = Globals.MacroTypes.TEXT;
			// An empty result turns the slot into a BLANK entry with index -1 rather than an empty
			// TEXT macro.
			if (textmacro.equals("")) {
				Globals.myMacroTable[sc] = "";
				Globals.myMacroTypes[sc] = Globals.MacroTypes.BLANK;
				Globals.myMacroIndex[sc] = -1;
			}
			appState.WriteMacros();
		}
		// Raises the shared killprogramoptions flag before closing, as ShowWarning's Cancel also
		// does.
		Globals.killprogramoptions=true;
		finish();
	}		



	// text watcher
	//////////////////////////////////////////////////
	///// afterTextChanged()																				/////
	//////////////////////////////////////////////////
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text skips the check; the setText done by CheckForbiddenText comes back through
		// here, so the shortened text is checked again.
		String str = s.toString();
		if (str.length() > 0) {			
			CheckForbiddenText(str);
		}
	}


	//////////////////////////////////////////////////
	///// beforeTextChanged()																				/////
	//////////////////////////////////////////////////
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}


	//////////////////////////////////////////////////
	///// onTextChanged()																						/////
	//////////////////////////////////////////////////
	@Override	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// onTextChanged runs before afterTextChanged, so the selection start recorded here is the
		// value CheckForbiddenText uses when it restores the caret.
		cursorst  = editText.getSelectionStart();			
	}

	
	//////////////////////////////////////////////////
	///// CheckForbiddenText()																			/////
	//////////////////////////////////////////////////
	public void CheckForbiddenText(String mytext) {
		// set up allowed characters array
		String[] allowed = new String[100];
		// Only indices 0–68 are filled; the array is larger, but the search loop stops at 69, so
		// the trailing null slots are never read. Letters are listed in lowercase only because
		// each character is lowercased before comparison.
		allowed[0] = "a";
		allowed[1] = "b";
		allowed[2] = "c";
		allowed[3] = "d";
		allowed[4] = "e";
		allowed[5] = "f";
		allowed[6] = "g";
		allowed[7] = "h";
		allowed[8] = "i";
		allowed[9] = "j";
		allowed[10] = "k";
		allowed[11] = "l";
		allowed[12] = "m";
		allowed[13] = "n";
		allowed[14] = "o";
		allowed[15] = "p";
		allowed[16] = "q";
		allowed[17] = "r";
		allowed[18] = "s";
		allowed[19] = "t";
		allowed[20] = "u";
		allowed[21] = "v";
		allowed[22] = "w";
		allowed[23] = "x";
		allowed[24] = "y";
		allowed[25] = "z";
		allowed[26] = "0";
		allowed[27] = "1";
		allowed[28] = "2";
		allowed[29] = "3";
		allowed[30] = "4";
		allowed[31] = "5";
		allowed[32] = "6";
		allowed[33] = "7";
		allowed[34] = "8";
		allowed[35] = "9";
		allowed[36] = "-";
		allowed[37] = "/";
		allowed[38] = "," ;
		allowed[39] = ".";
		allowed[40] ="'" ;
		allowed[41] = " ";
		String newline = System.getProperty("line.separator");
		// The platform line separator is allowed so multi-line text can be typed; Done then maps a
		// line feed through table entry 10.
		allowed[42] = newline;
		allowed[43] ="#" ;
		allowed[44] = "$";
		allowed[45] ="%" ;
		allowed[46] = "*";
		allowed[47] ="+" ;
		allowed[48] ="!" ;
		allowed[49] ="@" ;
		allowed[50] ="^" ;
		allowed[51] ="&" ;
		allowed[52] ="(" ;
		allowed[53] =")" ;
		allowed[54] ="_" ;
		allowed[55] ="|" ;
		allowed[56] ="~" ;
		allowed[57] =":" ;
		allowed[58] =";" ;
		allowed[59] ="{" ;
		allowed[60] ="}" ;
		allowed[61] ="[" ;
		allowed[62] ="]" ;
		allowed[63] = "=";
		allowed[64] ="\\" ;
		allowed[65] = "\"";
		allowed[66] ="?" ;
		allowed[67] ="<" ;
		allowed[68] =">" ;
		// loop thru the letters in the string
		for (int j = 0; j < mytext.length(); j++) {
			// Lowercasing with Locale.US lets uppercase letters match the lowercase entries,
			// whatever the device language.
			String thischar = mytext.substring(j, j + 1).toLowerCase(Locale.US);
			// see if its allowed or forbidden
			boolean foundit = false;
			for (int i = 0; i < 69; i++) {
				// thischar holds one character, so contains is true only for an entry equal to it.
				if (thischar.contains(allowed[i])) {
					foundit = true;
					break;
				}
			}
			// if it is forbidden then remove it and show warning toast
			if (!foundit) {
				// remove the char
				String newtext;
				// if it was the last char
				if (j == mytext.length() - 1)
					newtext = mytext.substring(0, mytext.length() - 1); // take all but the last char
				else // it was not final char
					newtext = mytext.substring(0, j) + mytext.substring(j + 1, mytext.length());
				// Caret is clamped to the shortened text; e.g. with cursorst 3 and the forbidden
				// third character removed from a three-character text, newtext has length 2 and
				// the caret goes to 2.
				int saveselection = cursorst; 
				if (saveselection > newtext.length()) saveselection = newtext.length();
				// Replacing the text fires the watcher again, which re-runs this check on newtext.
				editText.setText(newtext);
				editText.setSelection(saveselection);

				//show toast
                Toast toast = Toast.makeText(getApplicationContext(), "Forbidden Character", Toast.LENGTH_SHORT);
                // The toast is placed at the top centre of the screen.
                toast.setGravity(Gravity.TOP|Gravity.CENTER,0,0);
                toast.show();
			}
		}
	}

	
	//////////////////////////////////////////////////
	///// stringToBytesASCII()																		/////
	//////////////////////////////////////////////////
	public static byte[] stringToBytesASCII(String str) {
		// One byte per char, keeping only the low 8 bits; characters 0–127 keep their code
		// unchanged.
		byte[] b = new byte[str.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) str.charAt(i);
		}
		return b;
	}


	//////////////////////////////////////////////////
	///// onCreateOptionsMenu()																	/////
	//////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_macro_simple_text, menu);
		return true;
	}

	//////////////////////////////////////////////////
	///// onOptionsItemSelected()																	/////
	//////////////////////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settingssimpletext1:

			// pop a dialog
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			String title = "Advanced entry";
			String message = "Advanced entry is a method of creating macros using all available HID codes on a standard keyboard including modifiers keys, F keys, numpad keys and more.  All of the keys on a keyboard will be presented as buttons.  Press and release them in the order desired.  The press of the key will display as its HID code (in hex).  The release of the key will display as FE HID code.  For example a lower case 'a' press and release will display as 04 FE 04.  To program a copy command (ctrl+c) press the LCtrl then the C, release the C and release LCtrl, the resulting macro will display E0 06 FE 06 FE E0.";

			if (title != "") {
				alert.setTitle(title);
			}

			alert.setMessage(message);

			// set positive button 					
			final MacroSimpleText text = this;
			alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
	                // This path starts MacroText without raising killsimpletext, so leaving that
	                // screen with Back returns here and onResume reloads the stored macro through
	                // SetRadio; saving there raises the flag and closes this screen too.
	                Intent intent = new Intent(text,MacroText.class);
	                startActivity(intent);				
				}
			});
			// set negative button
			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
				}
			});
			alert.show();
			
			return true;
		case R.id.menu_settingssimpletext2:

    // Opens the system chooser so the user can switch input method.
    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    mgr.showInputMethodPicker();

    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	//////////////////////////////////////////////////
	///// SetRadio()																								/////
	//////////////////////////////////////////////////
	public void SetRadio() {	
		// Only a TEXT slot is loaded; other types leave the edit box and checkbox as they were.
		int sc = (Globals.buttonscancodes[Globals.button] + (Globals.layer * Globals.Layer2Offset));
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.TEXT) {
			String thismacro = Globals.myMacroTable[sc];
			// The first token is the count that Done wrote, checked after parsing.
			int mkcnt = Globals.HexToBin(thismacro.substring(0,2));
			// strip off the makecount and the following 00
			thismacro = thismacro.substring(6,thismacro.length()).trim();
			// see if the first chunk is FB if so check box and strip it
			int mymkcnt = 0;
			// Unchecked first so a macro without FB does not keep a tick from earlier.
			chkRepeat.setChecked(false);
			if (thismacro.substring(0,2).toUpperCase(Locale.US).equals("FB")) {
				thismacro = thismacro.substring(3,thismacro.length()).trim();
				chkRepeat.setChecked(true);
				// FB counts as one token, matching how Done counted it.
				mymkcnt=1; // count the FB
			}
			// parse until done for lookup of ascii and assembly of string
			String displaytext = "";
			// Example: after stripping, FB 04 FE 04 ticks the box and sets mymkcnt to 1; the chunk
			// 04 FE 04 is then found at table index 97, adds 3 to give 4 and empties the string,
			// ending the loop with the count matching.
			while (thismacro.length()>0) {
				// Chunks starting with E1 are shifted characters of 17 characters; trim removes the
				// separator that follows all but the last.
				if (thismacro.substring(0,2).equals("E1")) { // modifier
					mymkcnt+=6; // six codes in a shifted chunk
					String temp = thismacro.substring(0,17);
					// look it up
					int asciicode = LookUpAscii(temp);
					if (asciicode != -1) {
						// have ascii look up to char
						StringBuilder builder = new StringBuilder(1);
						builder.append(Character.toChars(asciicode));
						// add it to display char
						displaytext = displaytext + builder.toString();
						// strip
						thismacro = thismacro.substring(17, thismacro.length()).trim();
					}
					else {
						// could not look up
						LaunchAdvanced();
						// A chunk the table cannot turn back into a character means the macro
						// cannot be shown as text, so the raw-code editor is opened and parsing
						// stops; the text decoded so far still goes into the edit box below.
						break;
					}
				}
				else { // no modifier
					mymkcnt+=3; // three codes in a plain chunk
					// A chunk without a leading E1 is taken as three tokens, 8 characters.
					String temp = thismacro.substring(0,8);
					// look it up
					int asciicode = LookUpAscii(temp);
					if (asciicode != -1) {
						// have ascii look up to char
						StringBuilder builder = new StringBuilder(1);
						builder.append(Character.toChars(asciicode));
						// add it to display char
						displaytext = displaytext + builder.toString();
						// strip
						thismacro = thismacro.substring(8, thismacro.length()).trim();
					}
					else {
						// could not look up
						LaunchAdvanced();
						break;
					}
				} // end no modifier
			} // end parse
			// check the count
			if (mymkcnt != mkcnt) {
				// this is a problem
				Globals.PattiDialog(this, "Error", "Error in macro: makecount mismatch");
			}
			// display in the edit box!!!
			editText.setText(displaytext);
			// The caret goes to the end of the loaded text; setting the text also passes it
			// through CheckForbiddenText.
			editText.setSelection(displaytext.length());
		} // end if type is text
	}
	
	
	/**
	 * Raises killsimpletext before starting MacroText, so when the user comes back onResume
	 * finishes this screen instead of parsing the same macro again.
	 */
	public void LaunchAdvanced() {
		Globals.killsimpletext=true;
		Intent intent = new Intent(this,MacroText.class);
		startActivity(intent);
	}
	
	
	/**
	 * Linear search that returns the first index whose entry equals the chunk, or -1 when none
	 * does.
	 */
	public int LookUpAscii(String hidchunk) {
		int i = 0;
		int asciicode = -1;
		for (i=0; i<128; i++) {
			if (hidchunk.equals(asciitohid[i])) {
				asciicode = i;
				break;
			}
		}
		return(asciicode);
	}


	public void showTheKeyboardWhenQWERTY(Context context, EditText editText) {
	    // Toggles the soft keyboard through the InputMethodManager obtained from the given
	    // context; the flags 0, 0 pass no show or hide options.
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

	    imm.toggleSoftInput(0, 0);

	}
	
	/**
	 * Built again on each onResume while mode is 1; OK only dismisses so editing can go on, while
	 * Cancel raises killprogramoptions, killbuttonpage and killlayerselect and closes this screen.
	 */
	public void ShowWarning() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Unsupported");
		alert.setMessage("The mode selected does not support text.  If text macros are desired choose 1 on the 'Select desired mode' screen.  Previously programmed macros will NOT be lost.  Select OK to continue or Cancel to return to 'Select desired mode'.");
		
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int whichButton) {
			}
		});

		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int whichButton) {
				Globals.killprogramoptions = true;
				Globals.killbuttonpage = true;
				Globals.killlayerselect = true;
				finish();
			}
		});

		alert.show();
	}
	
	
	

}
