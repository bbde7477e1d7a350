package com.talvidex.pimacroworks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Calibrates touch-to-device scaling on the first touch, then offers the absolute variants:
 * position 0 opens MouseAbsTouch and position 1 MouseAbsSwipe.
 */
public class MouseAbsolute extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener

{
	RelativeLayout v;
	ListView listView;

	String mousemacro = "";
	int selected = -1;	

	USBStuffApplication appState = null;  // global data container

	int calval = 50;
	boolean caling = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mouse_absolute);

		String lay = getString(R.string.button_page_2);
		if (Globals.layer==1)
			lay = getString(R.string.button_page_3);

		TextView tv = (TextView) findViewById(R.id.textViewMouseAbsolute2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);

		v = (RelativeLayout) findViewById(R.id.mouseabslayout);
		v.setOnTouchListener(this);

		appState = ((USBStuffApplication) getApplicationContext());

		// Calibrate mouse
		CalibrateMouse();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Done in the touch screen sets this flag, so returning here closes this screen too.
		if (Globals.killtouchswipe==true)
		{
			Globals.killtouchswipe = false;
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selected = position;
		if (selected!=-1)
		{
			switch (position) 
			{
			case 0:
		        Intent intent0 = new Intent(this, MouseAbsTouch.class );
		        startActivity(intent0);
				break;
			case 1:
		        Intent intent1 = new Intent(this, MouseAbsSwipe.class );
		        startActivity(intent1);
				break;
			}
		}
	}

    public void SetRadio()
    {
		// get position
		int sc = Globals.buttonscancodes[Globals.button] +  Globals.layer * Globals.Layer2Offset;
		
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.MOUSEA)
		{
			// The stored index is used directly as the list position, matching the order in
			// onItemClick.
			if (Globals.myMacroIndex[sc]!=-1)
				listView.setItemChecked(Globals.myMacroIndex[sc],true);
		}
    }


	/**
	 * Moves the pointer calval counts from the reset corner and clicks there. The user's next
	 * touch on that spot gives the pixel position of calval counts.
	 */
	public void CalibrateMouse()
	{
		// move to upper left
		caling = true;
		ToOrigin();
		// move mouse calval px , cal val px
		AbsMouseMove(calval, calval);
		// click left mouse
		LeftMouseClick();
		// move back to top corner
		ToOrigin();
		// now whichever touch moves to the 50,50 dot means we can work out
		// how many px to each count on x and y
	}
	
	public void LeftMouseClick()
	{
		// Same 35-byte report as AbsMouseMove, with byte 1 set for the left button and no
		// movement. It is followed by an all-zero report.
		byte[] message = new byte[35];

		message[0] = (byte)0xCD;  // optical mouse
		message[1] = (byte)1;  // left mouse click
		message[2] = (byte)0;  // lsb x
		message[3] = (byte)0;  // msb x
		message[4] = (byte)0;  // lsb y
		message[5] = (byte)0;  // msb y
		message[6] = (byte)0; // wheel

		appState.writeData(message);
		ClearMouse();
	}

	public void ToOrigin()
	{
		AbsMouseMove(49153,49153);
	}

	public void AbsMouseMove(int x, int y) 
	{
		byte[] message = new byte[35];
		
		message[0] = (byte)0xCD;  // optical mouse
		message[1] = (byte)0;
		message[2] = (byte)x;  // lsb x
		message[3] = (byte)(x >> 8);  // msb x
		message[4] = (byte)y;  // lsb y
		message[5] = (byte)(y >> 8);  // msb y
		message[6] = (byte)0; // wheel

		appState.writeData(message);
		ClearMouse();
	}
	
	public void ClearMouse()
	{
		byte[] message = new byte[35];
		
		message[0] = (byte)0xCD;  // optical mouse
		message[1] = (byte)0;
		message[2] = (byte)0;  // lsb x
		message[3] = (byte)0;  // msb x
		message[4] = (byte)0;  // lsb y
		message[5] = (byte)0;  // msb y
		message[6] = (byte)0; // wheel

		appState.writeData(message);
	}

	public boolean onTouch(View v, MotionEvent evt) {
		// raw coords will let us know where the click occurred on the screen
    	int xcoord = (int)evt.getRawX();
		
    	if (caling==true)
    	{
    		// Pixels per device count, rounded, e.g. a touch at x=212 gives round(4.24) = 4. A
    		// touch left of x=25 rounds to 0.
    		Globals.mousecal = Math.round((float)xcoord/calval);
    		caling = false;
    		// can remove the touch listener now that we are calibrated and show the real option screen
    		v.setOnTouchListener(null);

    		// The list is set up only after calibration, so listView stays null until the first
    		// touch and SetRadio must not run before it.
    		listView = (ListView) findViewById(R.id.listViewMouseAbsolute);
    		String[] items = getResources().getStringArray(R.array.mouseabsolutelist);
    		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this,android.R.layout.simple_list_item_single_choice, items);
    		listView.setAdapter(adapter);
    		listView.setClickable(true);
    		listView.setOnItemClickListener(this);
    		SetRadio();
      	}

    	return false;
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void TurnOnLED()
	{
		byte[] message = new byte[35];
		
		message[0] = (byte)0xb3;
		message[1] = (byte)0x07;
		message[2] = (byte)0x02;  // turn on leds
	
		appState.writeData(message);
	}

	public void TurnOffLED()
	{
		byte[] message = new byte[35];
		
		message[0] = (byte)0xb3;
		message[1] = (byte)0x07;
		message[2] = (byte)0x0;  // turn off leds
	
		appState.writeData(message);
	}
}
