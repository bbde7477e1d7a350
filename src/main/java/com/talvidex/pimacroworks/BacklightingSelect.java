/*
 * Lets the user open a backlighting setup screen from a list, send fixed two-byte settings from
 * the options menu, and set blue or red intensity with a slider. Every command is a 35-byte array
 * whose first byte picks the command, handed to the application object's writeData. appState must
 * be set in onCreate before any menu, list or dialog handler runs. Intensities live in Globals, so
 * the dialog opens at the last stored value, and each OK sends both stored values together.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

public class BacklightingSelect extends Activity implements AdapterView.OnItemClickListener{
	
	ListView listView;

	//the global application class
    USBStuffApplication appState = null;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backlighting_select);
		
		//the listview
		listView = (ListView)findViewById(R.id.listViewBacklightingSelect);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		
		// The cast only works when the manifest names USBStuffApplication as the application
		// class; otherwise it throws ClassCastException.
		appState = (USBStuffApplication)getApplicationContext();
		
	}
	
	/** This is where we inflate the menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_backlighting_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retresult = true;
		  // Bytes that are never set stay zero. The array is built even when the item falls
		  // through to the default branch.
		  byte[] message = new byte[35];
		  message[0] = (byte) 0xb6;		
		  
        switch (item.getItemId()) 
        {
		    case R.id.menu_setupbacklighting1:
		    	message[1] = 0;
		    	// As a byte, -1 has all bits set (0xFF).
		    	message[2] = -1;
		    	appState.writeData(message); 
		        break;	
		    case R.id.menu_setupbacklighting2:
		    	message[1] = 0;
		    	message[2] = 0;
		    	appState.writeData(message); 
		        break;
		    case R.id.menu_setupbacklighting3:
		    	message[1] = 1;
		    	message[2] = -1;
		    	appState.writeData(message); 
		        break;
		    case R.id.menu_setupbacklighting4:
		    	message[1] = 1;
		    	message[2] = 0;
		    	appState.writeData(message); 
		        break;
		    case R.id.menu_setupbacklighting5:
		    	ShowIntensity(0);
		        break;		        
		    case R.id.menu_setupbacklighting6:
		    	ShowIntensity(1);
		        break;		        
		    default:
		        retresult = super.onOptionsItemSelected(item);
		}

		//return it to the caller
		return retresult;		
	}	
	
	/**
	 * Called with 0 for blue and 1 for red.
	 */
	public void ShowIntensity(final int color)
	{
	      String scolor = "blue";
	      int startint = Globals.blueintensity;
	      
	      if(color == 1)
	      {
	    	  scolor = "red";
	    	  startint = Globals.redintensity;
	      }	      
		
		  AlertDialog.Builder alert = new AlertDialog.Builder(this);

		  alert.setTitle("Intensity");
		  alert.setMessage("Adjust " + scolor + " intensity.  Warning: setting intensity to 0 will result in no " + scolor + " backlighting ever showing.");
	
		  // Set a SeekBar view to get user input 
		  final SeekBar seek = new SeekBar(this);
		  
		  // Capping at 255 lets the progress fit one unsigned byte.
		  seek.setMax(255);
		  
		  /** Start with the current intensity */
		  seek.setProgress(startint);
		  
		  alert.setView(seek);

		  alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		  {
		  public void onClick(DialogInterface dialog, int whichButton) 
		  {
			  int intval = seek.getProgress();
			  
			  if(color == 0)
			  {
				  Globals.blueintensity = intval;
			  }
			  else
			  {
				  Globals.redintensity = intval;
			  }
			  
			  byte[] message = new byte[35];
			  message[0] = (byte)0xbb;
			  // The cast keeps only the low 8 bits. For example, 200 is stored as -56 but keeps
			  // the bit pattern 0xC8.
			  message[1] = (byte)Globals.blueintensity;
			  // The color that was not edited is resent with its stored value.
			  message[2] = (byte)Globals.redintensity;
			  	  
			  appState.writeData(message);			  
		  }
		  });

		  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		  {
			  public void onClick(DialogInterface dialog, int whichButton) 
			  {
				// Canceled.
			  }
		  });

		  alert.show();	
	}
	
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Position 0 opens the blue setup screen and position 1 the red one. Any other row does
		// nothing.
		switch(position) {
		case 0:
			Intent intent = new Intent(this, SetupBacklighting.class);
			startActivity(intent);
			break;
		case 1:
			Intent intentRed = new Intent(this, SetupBacklightingRed.class);
			startActivity(intentRed);
			break;
		default:
			break;
		}
	}

	public void Done(View view) {
		byte[] message = new byte[35];
		message[0] = (byte)(0xc7);
		message[1] = 1;
		appState.writeData(message);
		
		// The write is issued before the activity closes.
		finish();
	}
}
