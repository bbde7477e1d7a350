/*
 * Runs the launch menu: on creation it fills the shared Globals tables with button labels, parsed
 * scancodes and default backlight settings, then asks the application object to enumerate the USB
 * device. A tap on the first list row routes by the Globals state that enumeration leaves behind:
 * a devtype of -1 raises a warning dialog, read macros lead to ButtonPage or ModeSelect, and an
 * unread device is switched with ChangeModes and enumerated again two seconds later.
 * CheckMacrosFound must run before Globals.macrosfound is read, since it recomputes that flag from
 * myMacroTypes.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener 
{
	ListView listView ;
    USBStuffApplication appState=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById( R.id.listView1 ) ;
		listView.setClickable(true);
		listView.setOnItemClickListener( this ) ;
		Globals.thisContext=this;
		Globals.buttonlabelsprefix = getResources().getStringArray( R.array.xk24buttons ) ;
		Globals.buttonlabels = getResources().getStringArray( R.array.xk24buttons ) ;
 		// Each scancode string must parse as a decimal int, or Integer.parseInt throws and
 		// creation fails; the parsed array's length also sizes both backlight arrays below.
 		String[] sc = getResources().getStringArray( R.array.xk24scancodes ) ;
 		
 		Globals.buttonscancodes = new int[sc.length];
 		for(int i=0;i<sc.length;i++)
 		{
 			Globals.buttonscancodes[i]=Integer.parseInt(sc[i]);
 		}

 		Globals.setupbacklighting=new boolean [sc.length];
 		Globals.setupbacklightingred=new boolean [sc.length];

 		for(int i=0;i<Globals.setupbacklighting.length;i++)
 		{
 			Globals.setupbacklighting[i]=true;
 			Globals.setupbacklightingred[i]=true;
 		}

 		Globals.redintensity=128;
 		Globals.blueintensity=128;
 		
 		appState = (USBStuffApplication) getApplicationContext();
 		appState.Enumerate();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
	
	@Override
	public void onItemClick ( AdapterView< ? > parent, View v, int position, long id )
	{
		// Positions follow the row order of listView1: 0 opens the button pages, 1 the about box,
		// 2 help, and 3 closes this activity; other positions fall through the switch and do
		// nothing.
		switch (position)
		{
			case 0:
		 	{	// Start Button Page
				if(Globals.devtype == -1)
				{
					// nothing found
					// Show alert

			    	ShowWarning();
					}
				else
				{
					if(Globals.macrosread)
					{
						// Macros were read, known device
						CheckMacrosFound();
						if(Globals.macrosfound){
							Intent intent = new Intent(this, ButtonPage.class);
					    	startActivity(intent);
							}
						else
						{
							Intent intent = new Intent(this, ModeSelect.class);
					    	startActivity(intent);

						}
					}
					else
					{
						// device not known, must switch modes
						boolean devret=appState.ChangeModes(0);
						// After a successful mode change the device is dropped and enumerated
						// again 2000 ms later through a Handler on this thread; no screen opens on
						// this path.
						if(devret)
						{
							Handler handler= new Handler();
							handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										appState.KillDevice();
										appState.Enumerate();
									}
								},2000L);
						}
						else
						{
							// mode change failed
							Globals.devtype = -1;
							ShowWarning();
						}
					}
				}
				break;
		 	}

			case 1:
		 	{
				Intent intent = new Intent(this, DisplayAboutBox.class);
				startActivity(intent);
				break;
		 	}
			case 2:
		 	{
				Intent intent = new Intent(this, HelpPage.class);
				startActivity(intent);

				break;
		 	}

			case 3:
			{
				finish();
				break;
			}


		}
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();

	}
	
	public void ShowWarning()
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("No X-keys found");
    	alert.setMessage("No X-keys was found. Select OK to explore this app or Cancel to quit.");
		// Inside the listener, this would be the anonymous class, so the activity is captured here
		// for building the intents.
		final Context activity = this;
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{

				// OK continues without hardware, opening ButtonPage when any slot holds a macro
				// and ModeSelect otherwise; Cancel only closes the dialog.
				CheckMacrosFound();
				if(!Globals.macrosfound)
				{
					Intent intent = new Intent(activity, ModeSelect.class);
					startActivity(intent);
		    	}
				else
				{
					Intent intent = new Intent(activity, ButtonPage.class);
					startActivity(intent);
				}
			}

    	});

    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
    	});

    	alert.show();
	}
	
	public void WriteSomething(String writethis)
	{
		// Any exception from setTitle is swallowed, which leaves the old title in place.
		try
		{
			setTitle("MacroWorks Android - " + writethis); 
		}
		catch (Exception e)
		{
		}	
	}

	public void CheckMacrosFound()
	{
		// All three flags are cleared first, so a slot that has been cleared since the last check
		// no longer counts.
		Globals.macrosfound = false;
		Globals.foundgame = false;
		Globals.foundtext = false;

		// Every slot is scanned with no early exit; a GAME entry sets both macrosfound and
		// foundgame, and only when every entry is BLANK do all three flags stay false.
		for (int i = 0; i < Globals.MAX_ADDRESSES; i++)
		{
			if (Globals.myMacroTypes[i]!= Globals.MacroTypes.BLANK)
			{	//found some macros
				Globals.macrosfound = true;
			}
			if (Globals.myMacroTypes[i]== Globals.MacroTypes.GAME)
			{	//found some game macros
				Globals.foundgame = true;
			}
			if (Globals.myMacroTypes[i]== Globals.MacroTypes.TEXT)
			{	//found some text macros
				Globals.foundtext = true;
			}
		}
	}




}
