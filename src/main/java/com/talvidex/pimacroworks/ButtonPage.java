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

/**
 * Main page: lists the device's buttons, each with the type of macro assigned on the current layer
 * (0 or 1).
 */
public class ButtonPage extends Activity implements AdapterView.OnItemClickListener
{
	//for displaying our macro list
	ListView listView;
	
	//for diaplying the current layer
	TextView textViewLayer;
	
	//the global application
    USBStuffApplication appState = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	//from android
        super.onCreate(savedInstanceState);

        //set the local GUI
        setContentView(R.layout.activity_button_page);
        
        //where to show the current layer
        String layer = getString(R.string.layer);
        // This shows the layer at creation time; onResume may later switch back to layer 0 and
        // rewrite it.
        textViewLayer = (TextView)findViewById(R.id.textViewButtonPageLayer);
        
        //set the display string
        if(Globals.layer == 0)
        {
        	textViewLayer.setText(layer + ": " + getString(R.string.button_page_2));        	
        }
        else
        {
        	textViewLayer.setText(layer + ": " + getString(R.string.button_page_3));        	
        }
        
		//the listview
		listView = (ListView)findViewById(R.id.listView3);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		
		//Get the global application state
		appState = (USBStuffApplication)getApplicationContext();
	}
        
	/** This is where we inflate the menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_button_page, menu);	

	    return true;
	}
	
	/** Called by the system when we are activated */
	@Override
	public void onResume() 
	{
		//from super
		super.onResume();
		
		//you can be killed
		if(!Globals.killbuttonpage)
		{
			//figure out what we are
			SetGUI();
			
		    //now we loop through the buttons to label their macros and see if any layer macros exist
		    Globals.layersfound = false;
		    // Labels and scan codes are indexed together, so the label and scan code arrays loaded
		    // by SetGUI must have the same length.
		    for(int i=0; i<Globals.buttonlabels.length; ++i)
		    {
		    	String addthis = "";
		    	// Layer 1 uses a second block of macro slots: base scan code 5 on layer 1 reads
		    	// slot 5 + Layer2Offset. The sum must stay below MAX_ADDRESSES.
		    	int sc = Globals.buttonscancodes[i] + (Globals.layer*Globals.Layer2Offset);
		    	if(Globals.myMacroTypes[sc] == MacroTypes.TEXT)
		    		addthis = getResources().getString(R.string.macro_type_text);
		    	else if(Globals.myMacroTypes[sc] == MacroTypes.MOUSEA)
		    		addthis = getResources().getString(R.string.macro_type_mousea);
		    	else if(Globals.myMacroTypes[sc] == MacroTypes.MOUSER)
		    		addthis = getResources().getString(R.string.macro_type_mouser);
		    	else if(Globals.myMacroTypes[sc] == MacroTypes.GAME)
		    		addthis = getResources().getString(R.string.macro_type_gc);
		    	else if(Globals.myMacroTypes[sc] == MacroTypes.MULTIMEDIA)
		    		addthis = getResources().getString(R.string.macro_type_mm);
		    	else if(Globals.myMacroTypes[sc] == MacroTypes.BACKLIGHTING)
		    		addthis = getResources().getString(R.string.macro_type_backlighting);
		    	else if(Globals.myMacroTypes[sc] == MacroTypes.OTHER)
		    	{
		    		// An OTHER macro with index 0 or 1 is what makes layersfound true, which in
		    		// turn shows the layer menu items.
		    		addthis = getResources().getString(R.string.macro_type_other);

		    		//we must set layers for the menu
		    		if(Globals.myMacroIndex[sc] == 0 || Globals.myMacroIndex[sc] == 1)
		    			Globals.layersfound = true;
		    	}
		    	
		    	if(addthis != "")
		    		Globals.buttonlabels[i] = Globals.buttonlabelsprefix[i] + " - " + addthis;
		    	else
		    		Globals.buttonlabels[i] = Globals.buttonlabelsprefix[i];
		    }
		    
		    //See if we changed layers and there are no more layes
		    if(!Globals.layersfound && Globals.layer==1)
		    {
		    	//return to green
		    	Globals.layer = 0;
		    	
		        //the layer label
		        String layer = getString(R.string.layer);
		        
		    	//update for layer change
		    	textViewLayer.setText(layer + ": " + getString(R.string.button_page_2));
		    	
		    	//now we loop through the buttons again for the first layer
			    for(int i=0; i<Globals.buttonlabels.length; ++i)
			    {
			    	// Layer 1 holds no layer macro, so the page falls back to layer 0. This second
			    	// pass relabels the buttons and recomputes layersfound from layer 0 only.
			    	String addthis = "";
			    	int sc = Globals.buttonscancodes[i] + (Globals.layer*Globals.Layer2Offset);
			    	if(Globals.myMacroTypes[sc] == MacroTypes.TEXT)
			    		addthis = getResources().getString(R.string.macro_type_text);
			    	else if(Globals.myMacroTypes[sc] == MacroTypes.MOUSEA)
			    		addthis = getResources().getString(R.string.macro_type_mousea);
			    	else if(Globals.myMacroTypes[sc] == MacroTypes.MOUSER)
			    		addthis = getResources().getString(R.string.macro_type_mouser);
			    	else if(Globals.myMacroTypes[sc] == MacroTypes.GAME)
			    		addthis = getResources().getString(R.string.macro_type_gc);
			    	else if(Globals.myMacroTypes[sc] == MacroTypes.MULTIMEDIA)
			    		addthis = getResources().getString(R.string.macro_type_mm);
			    	else if(Globals.myMacroTypes[sc] == MacroTypes.BACKLIGHTING)
			    		addthis = getResources().getString(R.string.macro_type_backlighting);
			    	else if(Globals.myMacroTypes[sc] == MacroTypes.OTHER)
			    	{
			    		addthis = getResources().getString(R.string.macro_type_other);

			    		//we must set layers for the menu
			    		if(Globals.myMacroIndex[sc] == 0 || Globals.myMacroIndex[sc] == 1)
			    			Globals.layersfound = true;
			    	}
			    	
			    	if(addthis != "")
			    		Globals.buttonlabels[i] = Globals.buttonlabelsprefix[i] + " - " + addthis;
			    	else
			    		Globals.buttonlabels[i] = Globals.buttonlabelsprefix[i];
			    }			    
		    }
		    
		    //we need an array adaper for the listview
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Globals.buttonlabels);
		    // The adapter is built over Globals.buttonlabels itself, so it is rebuilt on each
		    // resume to pick up the new labels.
		    listView.setAdapter(adapter);
		    
		    //special for split buttons
		    if(Globals.hassplat)
		    {
		    	//check for first time
		    	if(Globals.mode == -1)
		    	{
		    		//to keep track of our mode change
		        	int newmode = 1;
		        	// Mode -1 means no mode has been chosen yet. newmode is always mode + 1: 1 is
		        	// keyboard/mouse (mode 0) and 2 is game controller (mode 1). Text found
		        	// without game keeps the defaults 1 and 0.
		        	Globals.mode = 0;
			        
			        //first figure out the mode
			        //we'll check for game or text first
			        if(!Globals.foundtext && Globals.foundgame)
			        {
			        	newmode = 2;
			        	Globals.mode = 1;
			        }
			        else if(!Globals.foundtext && !Globals.foundgame)
			        {
			        	// A startingtype of 0 means no stored choice; otherwise it is used
			        	// directly as newmode.
			        	if(Globals.startingtype != 0)
			        	{
			        		newmode = Globals.startingtype;
			        		Globals.mode = newmode - 1;
			        	}
			        	else
			        	{
				        	newmode = 2;
				        	Globals.mode = 1;
			        	}
			        }
			        else if(Globals.foundtext && Globals.foundgame) 			        
			        {
			        	//if there is a setting, use it
			        	if(Globals.startingtype != 0)
			        	{
			        		newmode = Globals.startingtype;
			        		Globals.mode = newmode - 1;
			        	}
			        	else
			        	{
				        	newmode = 1;
				        	Globals.mode = 0;
			        	}
			        }
			        
			        //now call our functino
			        ModeChange(newmode);
		    	}
		    	else
		    	{
		            //reapply the current input mode
		            if(Globals.mode == 0)
		            {
		            	//keyboard/mouse
		            	ModeChange(1);
		            }
		            else if(Globals.mode == 1)
		            {
		            	//game controller
		            	ModeChange(2);
		            }
		    	}
		    }
		    else
		    {
		    	//non split buttons keep their mode
		    }
		}
		else
		{
			//reset
			Globals.killbuttonpage = false;
			
			//leave
			finish();
		}
    
	}
        
    public void onItemClick(AdapterView<?> parent, final View view,
	    int position, long id) 
    {
			// The list position doubles as the button index into the label and scan code arrays;
			// it is handed on through Globals.button.
			Globals.button = position;
			Intent intent = new Intent(this, ProgramOptions.class);
			startActivity(intent);
			    
    }
    
	/** This is what get called when an option menu item is selected */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//return value
		boolean retresult = true;
		
		//what to do?
        switch (item.getItemId()) 
        {
            case R.id.item1green:
            {
            	//in case we are already here
            	Globals.layer = 0;
            	
                //the layer label
                String layer = getString(R.string.layer);
            	
            	//update for layer change
				textViewLayer.setText(layer + ": " + getString(R.string.button_page_2));
            	
            	//update our listview
            	onResume();
            	// Calling onResume directly rebuilds the list for the new layer. It can also drop
            	// back to layer 0, and with split buttons it re-sends the mode and re-enumerates
            	// the device.
            	break;
            }
            case R.id.item1red:
            {
              	//in case we are already here
            	Globals.layer = 1;
            	
                //the layer label
                String layer = getString(R.string.layer);
            	
            	//update for layer change            	
            	textViewLayer.setText(layer + ": " + getString(R.string.button_page_3));   	
        		
            	//update our listview
            	onResume();
            	break;
            }
	    	case R.id.menu_settingsbuttonpagelayer:
	    	{
	    		// This warns only when no layer macros exist and layer 0 is showing; otherwise the
	    		// item does nothing here.
	    		if(Globals.layersfound == false && Globals.layer == 0)
	    		{
	    			//pop up to tell yser no layer available
	    			ShowWarningLayers();
	    		}
	    		
	    		break;
	    	}
			case R.id.menu_main2:
			{
				//pop up a warning
				ShowWarningReset();
				break;
			}
			case R.id.menu_main3:
			{
				//get all the endpoints
				appState.KillDevice();
				appState.Enumerate();
				break;
			}	    	
	    	case R.id.menu_main4:
	    	{
	    		//warning to load device
	    		ShowWarningCopy();
	    		break;
	    	}
	    	case R.id.menu_main1:
			{	
				//show an intent for Backlighting
				//make sure it is supported
				if(Globals.blueintensity == -1)
				{
					ShowWarning();
				}
				else
				{
					Intent intent = new Intent(this, BacklightingSelect.class);
					startActivity(intent);
				}
				
				break;
			}
	    	case R.id.menu_settingsbuttonpage1:
	    	{	
				ShowWarningClearAll();
	    		
	    		break;
	    	}	    	
			default:
	    		retresult = super.onOptionsItemSelected(item);
        	}

			//return our result
        	return retresult;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		//hide the layer items when there is no second layer
		if(!Globals.layersfound)
		{
			 // This runs before each menu display, so the layer items follow the layersfound value
			 // from the last onResume.
			 menu.findItem(R.id.item1green).setVisible(false);
			 menu.findItem(R.id.item1red).setVisible(false);
		}
		else
		{
			 menu.findItem(R.id.item1green).setVisible(true);
			 menu.findItem(R.id.item1red).setVisible(true);
		}
	    return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Clears every macro slot up to MAX_ADDRESSES, covering both layers, then resets the layer to 0
     * and writes the empty table out.
     */
    public void ClearAll()
    {
    	//clear the local macros
	    for(int i=0; i<Globals.MAX_ADDRESSES; ++i)
	    {
	    	// Slots are reset to an empty string, type BLANK and index -1, the same values
	    	// ResetToFactory uses.
	    	Globals.myMacroTable[i] = "";
	    	Globals.myMacroTypes[i] = MacroTypes.BLANK;
	    	Globals.myMacroIndex[i] = -1;
	    }
	    
	    //set the localized lables
	    for(int i=0; i<Globals.buttonlabels.length; ++i)
	    {
	    	Globals.buttonlabels[i] = Globals.buttonlabelsprefix[i];
	    }
    	
	    Globals.layersfound = false;
		Globals.layer = 0;
		
        //the layer label
        String layer = getString(R.string.layer);
		
    	//update for layer change
		textViewLayer.setText(layer + ": " + getString(R.string.button_page_2));
		
        //we need an array adaper for the listview
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Globals.buttonlabels);
	    listView.setAdapter(adapter);    		    	
    	
    	//purge empty macros to disk and the device
    	appState.WriteMacros();
    }
    
    /**
     * Sends the device reports first, then resets local state. One buffer is reused, and byte 2 is
     * rewritten each time so no value carries over; bytes 3 and up stay 0.
     */
    public void ResetToFactory()
    {
		//reset our backlighting
		byte[] message = new byte[35];
				  
		//reset both intensities
		message[0] = (byte) 0xbb; message[1] = (byte) 0x80; message[2] = (byte) 0x80;  
		// 0x80 is 128, the same value stored in both intensities below.
		appState.writeData(message);						
		
		//enable all the backlighting
		message[0] = (byte) 0xb6; message[1] = (byte) 0x00; message[2] = 0;
		// Both 0xb6 reports go out with byte 2 set to 0, as in BacklightingSelect menu items 2 and
		// 4.
		appState.writeData(message);						
		message[0] = (byte) 0xb6; message[1] = (byte) 0x01; message[2] = 0;
		appState.writeData(message);
		
		message[0] = (byte) 0xc7; message[1] = (byte) 0x01; message[2] = 0;
		appState.writeData(message);
		
	    //first clear the current macros
	    for(int i=0; i<Globals.MAX_ADDRESSES; ++i)
	    {
	    	Globals.myMacroTable[i] = "";
	    	Globals.myMacroTypes[i] = MacroTypes.BLANK;
	    	Globals.myMacroIndex[i] = -1;
	    }
	    
	    //set the localized lables
	    for(int i=0; i<Globals.buttonlabels.length; ++i)
	    {
	    	Globals.buttonlabels[i] = Globals.buttonlabelsprefix[i];
	    }
	    
		//backlighting
	    for(int i=0; i<Globals.setupbacklighting.length; ++i)
	    {
	    	Globals.setupbacklighting[i] = true;
	    	Globals.setupbacklightingred[i] = true;
	    }
	    
	    //wheel intensity
	    // Keeps the stored intensities equal to the 0x80 just sent to the device, unless -1 marks a
	    // device without intensity support.
	    if(Globals.blueintensity != -1)
	    {
	    	Globals.blueintensity = 128;
	    	Globals.redintensity = 128;
	    }
    	    	
    	//purge empty macros to disk and the device
    	appState.WriteMacros();
    	
        //we need an array adaper for the listview
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Globals.buttonlabels);
	    listView.setAdapter(adapter);    	
    }
	
    /** This is a confirmation of resetting the device to factory defaults */
    public void ShowWarningReset() 
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Reset X-keys to factory defaults");
        alert.setMessage("All macros will be cleared and backlighting returned to factory setting.");

        //yes
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
            ResetToFactory();
  		   }
    	});

    	//no
    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
                {
                  // Canceled.
                }
	    });

    	//show it
    	alert.show();
    }
        
    /** This is a warning that backlighting is not supported on this device */
    public void ShowWarning() 
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Unsupported");
        alert.setMessage("The connected device does not support backlighting.");

        //yes
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    				//nothing to do
  		   }
    	});

    	//show it
    	alert.show();
    }
    
  
    /** This is a warning that there is no 2nd layer */
    public void ShowWarningLayers()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.warning_layer_title));
        alert.setMessage(getString(R.string.warning_layer_message));
	
    	//ok
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		//nothing to do
    	   }
    	});

    	//show it
    	alert.show();    }
    
    /** This method changes the mode to text or game controller,
     *  then kills and re-enumerates the device
     */
    public void ModeChange(final int thetype)
    {
      	// Sends the mode change now. After 2000 ms, on the Handler of the calling thread, the
      	// device is killed and then enumerated again, in that order. The delayed task runs even if
      	// this activity has finished by then.
      	appState.ChangeModes(thetype);
   
      	//wait 2 seconds
      	Handler handler = new Handler();
      	handler.postDelayed(new Runnable() 
      	{
      	      @Override
      	      public void run() {
		    //kill ourselves
    		appState.KillDevice();
	            
      		//and recreate
    		appState.Enumerate();      	    
      	      }
      	}, 2000L);
    }  

	/** This is a confirmation of copying a device */
    public void ShowWarningCopy() 
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Copy X-keys");
        alert.setMessage("Disconnect source X-keys and connect destination X-keys, press OK when done.");

        //yes
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
            
            //set the mode and restart
            Globals.copying = true;
			// The copy flag is set before Enumerate is called, so it is already true during that
			// call.
			appState.Enumerate();        
 		}
    	});

    	//no
    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
               // Canceled.
            }
	    });

    	//show it
    	alert.show();
    }	
    
  
    /** This is a warning that there we will clear everything */
    public void ShowWarningClearAll()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Clear All");
        alert.setMessage("All macros will be cleared.  Continue?");
	
    	//ok
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		//do it
    		ClearAll();
    	   }
    	});

    	//no
    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
               // Canceled.
            }
	    });    	
    	
    	//show it
    	alert.show();
    }
    
    
    /** Determines our GUI */
    public void SetGUI()
    {
    	// A devicepid of -1 leaves everything as it is. Each family is loaded only when
    	// deviceloaded differs, so coming back to this page keeps the labels and intensities. An
    	// unknown pid also changes nothing.
    	if(Globals.devicepid != -1)
    	{
	    	//first check the pid's from the app state
	    	if((Globals.devicepid == 1180 || Globals.devicepid == 1181 || Globals.devicepid == 1182) && Globals.deviceloaded != 1180)
	    	{
	    		//set the labels for this type of device
	    		Globals.buttonlabelsprefix = getResources().getStringArray(R.array.xk24buttons);    	
	    		// Prefixes and labels are loaded as separate arrays because labels get " - type"
	    		// suffixes while prefixes keep the plain names.
	    		Globals.buttonlabels = getResources().getStringArray(R.array.xk24buttons);
	
	    		//get the scan codes
	    		String[] sc = getResources().getStringArray(R.array.xk24scancodes);    	
	            Globals.deviceloaded = 1180;    
	            
	            //and set the associated arrays
	            Globals.buttonscancodes = new int[sc.length];
	           	// Each scan code entry must be a decimal integer, or Integer.parseInt throws
	           	// NumberFormatException.
	           	for(int i=0; i<sc.length; ++i)
	           		Globals.buttonscancodes[i] = Integer.parseInt(sc[i]);
	           	
	           	//backlighting and such
	        	Globals.setupbacklighting = new boolean[sc.length];
	        	Globals.setupbacklightingred = new boolean[sc.length];
	
	        	for(int i=0; i<Globals.setupbacklighting.length; ++i)
	        	{
	        		Globals.setupbacklighting[i] = true;
	        		Globals.setupbacklightingred[i] = true;
	        	}          	
	        	
	        	//it has intensity
	        	Globals.redintensity = 128;
	        	// 128 is the middle of the 0..255 intensity range.
	        	Globals.blueintensity = 128;
	            
	            return;           
	        }
	        else if((Globals.devicepid == 1192 || Globals.devicepid == 1193 || Globals.devicepid == 1194) && Globals.deviceloaded != 1192)
	        {
	    		//set the labels for this type of device
	    		Globals.buttonlabelsprefix = getResources().getStringArray(R.array.xk12sibuttons);
	    		Globals.buttonlabels = getResources().getStringArray(R.array.xk12sibuttons);
	    		
	    		//get the scan codes
	    		String[] sc = getResources().getStringArray(R.array.xk12siscancodes);    	
	            Globals.deviceloaded = 1192;    
	            
	            //and set the associated arrays
	            Globals.buttonscancodes = new int[sc.length];
	           	for(int i=0; i<sc.length; ++i)
	           		Globals.buttonscancodes[i] = Integer.parseInt(sc[i]);
	           	
	           	//backlighting and such
	        	Globals.setupbacklighting = new boolean[sc.length];
	        	Globals.setupbacklightingred = new boolean[sc.length];
	
	        	for(int i=0; i<Globals.setupbacklighting.length; ++i)
	        	{
	        		Globals.setupbacklighting[i] = true;
	        		Globals.setupbacklightingred[i] = true;
	        	}        	        	
	        	
	        	//intensity
	        	Globals.redintensity = -1;
	        	// -1 marks no intensity support, so the backlighting menu item shows ShowWarning
	        	// instead of opening BacklightingSelect.
	        	Globals.blueintensity = -1;	        	

	            return;
	        }    
	        else if((Globals.devicepid == 1200 || Globals.devicepid == 1201 || Globals.devicepid == 1202) && Globals.deviceloaded != 1200)
	        {
	            //play the starting audio
	            Globals.playAudio(this, 1);
			
	    		//set the labels for this type of device
	    		Globals.buttonlabelsprefix = getResources().getStringArray(R.array.xk3fpbuttons);
	    		Globals.buttonlabels = getResources().getStringArray(R.array.xk3fpbuttons);
	    		
	    		//get the scan codes
	    		String[] sc = getResources().getStringArray(R.array.xk3fpscancodes);    	
	            Globals.deviceloaded = 1200;    
	            
	            //and set the associated arrays
	            Globals.buttonscancodes = new int[sc.length];
	           	for(int i=0; i<sc.length; ++i)
	           		Globals.buttonscancodes[i] = Integer.parseInt(sc[i]);
	           	
	           	//backlighting and such
	        	Globals.setupbacklighting = new boolean[sc.length];
	        	Globals.setupbacklightingred = new boolean[sc.length];
	
	        	for(int i=0; i<Globals.setupbacklighting.length; ++i)
	        	{
	        		Globals.setupbacklighting[i] = true;
	        		Globals.setupbacklightingred[i] = true;
	        	}        	        	
	        	
	        	//intensity
	        	Globals.redintensity = -1;
	        	Globals.blueintensity = -1;
	            
	            return;
	        }       	   
    	}
    }    
}
