/*
 * Lets the user pick an absolute pointer position for the current button and layer, sends it live
 * through appState.writeData, and stores it as a MOUSEA macro. Touching the layout outside the
 * arrow buttons divides raw screen coordinates by Globals.mousecal, the scale MouseAbsolute
 * computes during calibration, to get savex/savey. The four arrow buttons and the W/A/S/D keys set
 * direction flags and start a 25 ms Timer whose task steps that point. onResume reloads a saved
 * point through SetRadio, and Done writes it back, raises the finish flags and closes the screen.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MouseAbsTouch extends Activity implements View.OnTouchListener  {

	USBStuffApplication appState = null;  // global data container

	Button btnLeft;
	Button btnRight;
	Button btnUp;
	Button btnDown;
	/**
	 * Target position in device counts, not pixels; the UI thread and the timer thread both change
	 * it, which is why the tap path and the timer task lock on this activity.
	 */
	int savex = 0;
	int savey = 0;
	Timer myTimer = null;
	TimerTask task = null;
	/**
	 * Set on press and cleared on release; the timer task reads them on every tick.
	 */
	Boolean lf = false;
	Boolean rt = false;
	Boolean up = false;
	Boolean dn = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mouse_abs_touch);

		String lay = getString(R.string.button_page_2);
		// Layer 1 shows the page-3 label and any other layer shows the page-2 label.
		if (Globals.layer==1)
			lay = getString(R.string.button_page_3);

		TextView tv = (TextView) findViewById(R.id.textViewMouseAbsTouch2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);
		
		// Set Swipe
		btnLeft = (Button) findViewById(R.id.buttonMouseAbsTouch3);
		btnRight = (Button) findViewById(R.id.buttonMouseAbsTouch5);
		btnUp = (Button) findViewById(R.id.buttonMouseAbsTouch2);
		btnDown = (Button) findViewById(R.id.buttonMouseAbsTouch4);

		btnLeft.setOnTouchListener(this);
		btnRight.setOnTouchListener(this);
		btnUp.setOnTouchListener(this);
		btnDown.setOnTouchListener(this);

       	RelativeLayout v = (RelativeLayout) findViewById(R.id.mouseabstouchlayout);
		// The layout gets the same listener, so a touch anywhere but the four buttons falls
		// through to the absolute-position branch of onTouch.
		v.setOnTouchListener(this);

		// Must be set before any packet is sent; SetRadio in onResume, which runs after onCreate,
		// depends on it.
		appState = ((USBStuffApplication) getApplicationContext());
	}

	@Override
	public void onResume()
	{
		super.onResume();
        SetRadio();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// A Timer thread keeps running its task until cancelled, so without this it would go on
		// sending moves after the screen is gone.
		if (myTimer!=null)
		{
			myTimer.cancel();
			myTimer.purge();
			myTimer = null;
		}
		if (task!=null)
		{
			task.cancel();
			task = null;
		}
	}

	public boolean onTouch(View v, MotionEvent evt) 
	{
		// raw coords will let us know where the click occurred on the screen
		int xcoord = (int)evt.getRawX();
		int ycoord = (int)evt.getRawY();
		
		// Buttons react only to ACTION_DOWN, which starts repeating, and ACTION_UP, which stops
		// it; other actions such as MOVE are ignored.
		if (v.getId()==R.id.buttonMouseAbsTouch3) 
		{
			if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				lf = true;
				startTimer(25);
			}
			else if (evt.getAction() == MotionEvent.ACTION_UP)
			{
				lf = false;
				myTimer.cancel();
				task.cancel();
			}
		}
		else if (v.getId()==R.id.buttonMouseAbsTouch5) 
		{
			if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				rt = true;
				startTimer(25);
			}
			else if (evt.getAction() == MotionEvent.ACTION_UP)
			{
				rt = false;
				myTimer.cancel();
				task.cancel();
			}
		}
		else if (v.getId()==R.id.buttonMouseAbsTouch2) 
		{
			if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				up = true;
				startTimer(25);
			}
			else if (evt.getAction() == MotionEvent.ACTION_UP)
			{
				up = false;
				if (myTimer!=null)
					myTimer.cancel();
				if (task!=null)
					task.cancel();
			}
		}
		else if (v.getId()==R.id.buttonMouseAbsTouch4) 
		{
			if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				dn = true;
				startTimer(25);
			}
			else if (evt.getAction() == MotionEvent.ACTION_UP)
			{
				dn = false;
				myTimer.cancel();
				task.cancel();
			}
		}
		else synchronized (this)
		{
			// map x,y to keyboard scale
			savex = xcoord / Globals.mousecal;
			// Integer division truncates: with mousecal 4, a touch at raw x 403 becomes 100.
			savey = ycoord / Globals.mousecal;
			
			// The fixed move is always sent before the target move; the timer task and SetRadio
			// use the same pair.
			ToOrigin();

			AbsMouseMove(savex, savey);
		}

		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
   	
	/**
	 * W, A, S and D repeat the up, left, down and right buttons. Auto-repeated key-down events
	 * restart the timer, and startTimer cancels the old one first, so at most one timer runs.
	 * Every key is still passed to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode()==KeyEvent.KEYCODE_W) 
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				up = true;
				startTimer(25);
			}
			else if (event.getAction() == KeyEvent.ACTION_UP)
			{
				up = false;
				if (myTimer!=null)
					myTimer.cancel();
				if (task!=null)
					task.cancel();
			}
		}
		else if (event.getKeyCode()==KeyEvent.KEYCODE_A) 
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				lf = true;
				startTimer(25);
			}
			else if (event.getAction() == KeyEvent.ACTION_UP)
			{
				lf = false;
				myTimer.cancel();
				task.cancel();
			}
		}
		else if (event.getKeyCode()==KeyEvent.KEYCODE_S) 
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				dn = true;
				startTimer(25);
			}
			else if (event.getAction() == KeyEvent.ACTION_UP)
			{
				dn = false;
				myTimer.cancel();
				task.cancel();
			}
		}
		else if (event.getKeyCode()==KeyEvent.KEYCODE_D) 
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				rt = true;
				startTimer(25);
			}
			else if (event.getAction() == KeyEvent.ACTION_UP)
			{
				rt = false;
				myTimer.cancel();
				task.cancel();
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	public void ToOrigin()
	{
		AbsMouseMove(49153,49153);
	}

	/**
	 * Packs each coordinate as a 16-bit value, low byte first, in a 35-byte packet; 300 becomes
	 * 0x2C then 0x01, bits above 16 are dropped, and -1 (reachable by stepping left past zero)
	 * becomes FF FF. Every move is followed by an all-zero packet from ClearMouse.
	 */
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

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so a new Timer and task are built on
     * each call after the old ones are cancelled. Any exception here is swallowed and no repeat
     * starts.
     */
    public void startTimer(int interval) 
    {
        try 
        {
    		if (myTimer!=null) 
    		{
       			myTimer.cancel();
       			myTimer = null;
     		}
    		if (task!=null) 
    		{
       			task.cancel();
       			task = null;
     		}
       		myTimer = new Timer();
    		task = new TimerTask() {
            	@Override
            	public void run() 
            	{
            		// Runs on the timer thread each interval. It re-sends the current point, then
            		// steps it one count per held direction. Left and up can both be held for a
            		// diagonal. A tap on the screen takes the same lock, so the two never interleave.
            		synchronized (MouseAbsTouch.this) {
            		ToOrigin();
        			AbsMouseMove(savex, savey);
        			if (lf == true)
    					savex--;
        			if (rt == true)
    					savex++;
        			if (up == true)
    					savey--;
        			if (dn == true)
    					savey++;
            		}
            	}
    		};
    		// The zero delay makes the first tick run at once, so even a short tap sends the point
    		// and moves it one step.
    		myTimer.schedule(task,0,interval);
        } 
        catch (Exception e1) 
        {
        }  
    }
	

	/**
	 * The slot index adds layer times Layer2Offset to the button's scancode, giving each layer its
	 * own macro entry.
	 */
	public void Done(View view) 
	{
		// get position
		int sc = Globals.buttonscancodes[Globals.button] +  Globals.layer * Globals.Layer2Offset;
       	
		// build macro
		String mousemacro;
        // Casting to byte keeps only the low 8 bits and shifting by 8 gives the next byte,
        // matching the order AbsMouseMove sends.
        String lbx = Globals.BinToHex((byte)savex).toUpperCase(Locale.US);
	    String hbx = Globals.BinToHex((byte)(savex >> 8)).toUpperCase(Locale.US);
	    String lby = Globals.BinToHex((byte)savey).toUpperCase(Locale.US);
	    String hby = Globals.BinToHex((byte)(savey >> 8)).toUpperCase(Locale.US);
        mousemacro = "0F 00 F3 01 C0 01 C0 F3 " + lbx + " " + hbx + " " + lby + " " + hby + " F0 00 FE F0 00";
		
		// make changes in macro
		Globals.myMacroTypes[sc] = Globals.MacroTypes.MOUSEA;
		// Index 0 marks the touch variant; MouseAbsolute's SetRadio checks this row, and row 0
		// there opens this screen.
		Globals.myMacroIndex[sc] = 0;
        // The macro file is rewritten only when the text actually changed.
        if (!mousemacro.equals(Globals.myMacroTable[sc])) 
        {
        	Globals.myMacroTable[sc] = mousemacro;
            //Write out the macro file
            appState.WriteMacros();
       	}
        
        // MouseOptions and MouseAbsolute check these flags in onResume and finish themselves, so
        // the user returns past them.
        Globals.killmouseoptions = true;
        Globals.killprogramoptions = true;
        Globals.killtouchswipe = true;

        // done
        finish();
	}

    /**
     * Loads the stored point only when the slot holds a MOUSEA macro with index 0; otherwise savex
     * and savey keep their current values.
     */
    public void SetRadio()
    {
		// get position
		int sc = Globals.buttonscancodes[Globals.button] +  Globals.layer * Globals.Layer2Offset;
		
		// parse macro and get settings
    	
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.MOUSEA && Globals.myMacroIndex[sc]==0)
		{
			// get abs x,y values
	        String lbx = Globals.myMacroTable[sc].substring(24, 26);
	        // The eight fixed two-character tokens before the coordinates take 24 characters, so
	        // the four coordinate tokens start at 24, 27, 30 and 33; a change to the prefix in
	        // Done would move these offsets.
	        String hbx = Globals.myMacroTable[sc].substring(27, 29);
	        String lby = Globals.myMacroTable[sc].substring(30, 32);
	        String hby = Globals.myMacroTable[sc].substring(33, 35);
	        // High times 256 plus low rebuilds the value: high 1 and low 44 give 300.
	        savex = Globals.HexToBin(hbx)*256+Globals.HexToBin(lbx);
	        savey = Globals.HexToBin(hby)*256+Globals.HexToBin(lby);
	        
	        // move and display mouse
	        ToOrigin();
			AbsMouseMove(savex, savey);
		}
    }


}
