/*
 * Lets the user pick one of two modes from a single-choice list, storing the pick in Globals.mode
 * and then opening ButtonPage. onResume checks the row that matches the current mode and points
 * Globals.thisContext at this screen. A factory reset path sends a fixed command sequence to the
 * device, clears every macro slot and backlight setting in Globals, and writes the cleared table
 * back; it runs from the OK button of the reset dialog.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ModeSelect extends Activity  implements AdapterView.OnItemClickListener 
{

	ListView listView;
	TextView mytext ;
	int currentselecteditem = -1;
	USBStuffApplication appState=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_mode_select ) ;
		listView = (ListView)findViewById( R.id.listViewModeSelect) ;
		String[] items = getResources().getStringArray(R.array.modelist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,items);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnItemClickListener( this ) ;
        
		mytext=(TextView)findViewById( R.id.textViewModeSelect2);
		appState = (USBStuffApplication) getApplicationContext();
	}
   
	@Override
    public void onResume()
    {
    	super.onResume();
    	SetRadio();
		Globals.thisContext=this;

    }

	@Override
	public void onItemClick ( AdapterView< ? > parent, View v, int position, long id )
	{
		// Only rows 0 and 1 change Globals.mode; any other position keeps the old mode but still
		// opens ButtonPage.
		switch(position)
		{
			case 0:
		 	{
				Globals.mode=0;
				break;
			}
			case 1:
		 	{
				Globals.mode=1;
				break;
			}
		}
		
		Intent intent = new Intent( this, ButtonPage.class ) ;
        startActivity( intent ) ;
	}
	
	public void SetRadio()
	{
		// A mode outside 0 and 1 leaves no row checked and the stored index at -1.
		currentselecteditem = -1;
		if(Globals.mode == 0)
		{
			currentselecteditem = 0;
			listView.setItemChecked(0, true);
		}
		else if(Globals.mode == 1)
		{
			currentselecteditem = 1;
			listView.setItemChecked(1, true);
		}

	}
	
	public void ResetToFactory()
	{
		// One 35-byte buffer is reused for all four writes; only its first three bytes are
		// refilled each time, so bytes 3 to 34 stay zero.
		byte[] message = new byte[35];
		// Send the reset command sequence to the device
		message[0]=(byte)0xBB;
		message[1]=(byte)0x80;
		message[2]=(byte)0x80;	
		appState.writeData(message);
		message[0]=(byte)0xb6;
		message[1]=(byte)0x00;
		message[2]=(byte)0xff;		
		appState.writeData(message);
		message[0]=(byte)0xb6;
		message[1]=(byte)0x00;
		message[2]=(byte)0xff;		
		appState.writeData(message);
		
		message[0]=(byte)0xc7;
		message[1]=(byte)0x01;
		message[2]=(byte)0x00;
		appState.writeData(message);		
		
		// Each slot becomes empty text, type BLANK and index -1, so CheckMacrosFound in
		// MainActivity would then report that no macros exist.
		for (int i=0; i< Globals.MAX_ADDRESSES; i++)
		{
			Globals.myMacroTable[i]="";
			Globals.myMacroTypes[i]=Globals.MacroTypes.BLANK;
			Globals.myMacroIndex[i]= -1;			
		}
		for(int i=0;i<Globals.setupbacklighting.length;i++)
 		{
 			Globals.setupbacklighting[i]=true;
 			Globals.setupbacklightingred[i]=true;
 		}
		// -1 marks a device without intensity support and stays.
		if(Globals.blueintensity!=-1)
		{
			Globals.blueintensity=128;
			Globals.redintensity=128;
		}
		
		// WriteMacros is called only after the tables and lighting values are reset, so the
		// cleared Globals state is in place when it runs.
		appState.WriteMacros();
	}
	
	public void ShowWarningReset()
	{
	   	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Reset to factory");
    	alert.setMessage("All macros will be cleared and backlighting returned to factory setting.");
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int whichButton){
	    		ResetToFactory();    		}
	    	});

    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int whichButton){
	    	}
	    	});

    	alert.show();	    	
	}
	
	public void ShowWarning()
	{
	   	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Unsupported");
    	alert.setMessage("The connected device does not support backlighting.");
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int whichButton)
    		{
    		}
	    	});

    	alert.show();	    	
	}



}
