/*
 * Records one swipe on the screen and turns it into a mouse macro for the button and layer chosen
 * in Globals. onFling stores the raw start and end points of the latest fling. Done converts those
 * points into a hex byte string: the start point as an absolute position, followed by the movement
 * split into three steps. It then stores the string with type MOUSEA at the button's slot, calls
 * WriteMacros, sets three kill flags in Globals and finishes.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class MouseAbsSwipe extends Activity implements GestureDetector.OnGestureListener
{
	private GestureDetector gestureScanner;

	USBStuffApplication appState=null;

	int savex1=0;
	int savey1 = 0;
	int savex2 = 0;
	int savey2 = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gestureScanner = new GestureDetector(this);
		setContentView(R.layout.activity_mouse_abs_swipe);
		String lay=getString(R.string.button_page_2);
		// Layer 1 shows the button_page_3 string in the header, and any other layer shows
		// button_page_2.
		if(Globals.layer==1){lay=getString(R.string.button_page_3);}
		TextView tv = (TextView) findViewById( R.id.textViewMouseAbsSwipe2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);
		
		appState = (USBStuffApplication) getApplicationContext();

	}
	
	public void Done(View view)
    {
		// The macro slot is the button's scancode plus Layer2Offset per layer, so layer 0 uses the
		// bare scancode.
		int sc=Globals.buttonscancodes[Globals.button]+(Globals.layer*Globals.Layer2Offset);
		
		// The start point is divided by Globals.mousecal and rounded, then split into its low byte
		// and the byte above it, each written as upper-case hex.
		String lbx1=Globals.BinToHex((byte)Math.round(savex1/Globals.mousecal)).toUpperCase(Locale.US);
		String hbx1=Globals.BinToHex((byte)(Math.round(savex1/Globals.mousecal)>>8)).toUpperCase(Locale.US);
		String lby1=Globals.BinToHex((byte)Math.round(savey1/Globals.mousecal)).toUpperCase(Locale.US);
		String hby1=Globals.BinToHex((byte)(Math.round(savey1/Globals.mousecal)>>8)).toUpperCase(Locale.US);
		String mousemacro="F3 01 C0 01 C0 F3 00 00 00 00 F3 "+lbx1+" "+hbx1+" "+lby1+" "+hby1+" F3 00 00 00 00 F0 00 ";

		// If no fling has been captured, all four points are still zero, so both deltas and every
		// step value are zero.
		int deltax=Math.round((savex2-savex1)/Globals.mousecal);
		int deltay=Math.round((savey2-savey1)/Globals.mousecal);
		
		// The delta is cut into steps of deltax/7, deltax*2/7 and deltax*4/7, and the integer
		// division truncates before the round. For deltax 70 the steps are 10, 20 and 40, summing
		// to 70, but for 10 they are 1, 2 and 5.
		String x1l=Globals.BinToHex((byte)Math.abs(Math.round(deltax/7))).toUpperCase(Locale.US);		
		String x1h=Globals.BinToHex((byte)(Math.abs(Math.round(deltax/7))>>8)).toUpperCase(Locale.US);
		String x2l=Globals.BinToHex((byte)Math.abs(Math.round(deltax*2/7))).toUpperCase(Locale.US);		
		String x2h=Globals.BinToHex((byte)(Math.abs(Math.round(deltax*2/7))>>8)).toUpperCase(Locale.US);
		String x3l=Globals.BinToHex((byte)Math.abs(Math.round(deltax*4/7))).toUpperCase(Locale.US);		
		String x3h=Globals.BinToHex((byte)(Math.abs(Math.round(deltax*4/7))>>8)).toUpperCase(Locale.US);
		// For a negative delta, each step's magnitude is subtracted from 65535 and that value is
		// split into bytes; deltax -70 gives 10 for the first step, then 65525, so the low byte is
		// F5 and the high byte FF.
		if(deltax<0)
		{
			 x1l=Globals.BinToHex((byte)((65535-Math.abs(Math.round(deltax/7))))).toUpperCase(Locale.US);
			 x2l=Globals.BinToHex((byte)((65535-Math.abs(Math.round(deltax*2/7))))).toUpperCase(Locale.US);
			 x3l=Globals.BinToHex((byte)((65535-Math.abs(Math.round(deltax*4/7))))).toUpperCase(Locale.US);
			 x1h=Globals.BinToHex((byte)((65535-(Math.abs(Math.round(deltax/7))))>>8)).toUpperCase(Locale.US);
			 x2h=Globals.BinToHex((byte)((65535-(Math.abs(Math.round(deltax*2/7))))>>8)).toUpperCase(Locale.US);
			 x3h=Globals.BinToHex((byte)((65535-(Math.abs(Math.round(deltax*4/7))))>>8)).toUpperCase(Locale.US);
		}		
		String y1l=Globals.BinToHex((byte)Math.abs(Math.round(deltay/7))).toUpperCase(Locale.US);		
		String y1h=Globals.BinToHex((byte)(Math.abs(Math.round(deltay/7))>>8)).toUpperCase(Locale.US);
		String y2l=Globals.BinToHex((byte)Math.abs(Math.round(deltay*2/7))).toUpperCase(Locale.US);
		String y2h=Globals.BinToHex((byte)(Math.abs(Math.round(deltay*2/7))>>8)).toUpperCase(Locale.US);
		String y3l=Globals.BinToHex((byte)Math.abs(Math.round(deltay*4/7))).toUpperCase(Locale.US);		
		String y3h=Globals.BinToHex((byte)(Math.abs(Math.round(deltay*4/7))>>8)).toUpperCase(Locale.US);
		if(deltay<0)
		{
			 y1l=Globals.BinToHex((byte)((65535-Math.abs(Math.round(deltay/7))))).toUpperCase(Locale.US);
			 y2l=Globals.BinToHex((byte)((65535-Math.abs(Math.round(deltay*2/7))))).toUpperCase(Locale.US);
			 y3l=Globals.BinToHex((byte)((65535-Math.abs(Math.round(deltay*4/7))))).toUpperCase(Locale.US);
			 y1h=Globals.BinToHex((byte)((65535-(Math.abs(Math.round(deltay/7))))>>8)).toUpperCase(Locale.US);
			 y2h=Globals.BinToHex((byte)((65535-(Math.abs(Math.round(deltay*2/7))))>>8)).toUpperCase(Locale.US);
			 y3h=Globals.BinToHex((byte)((65535-(Math.abs(Math.round(deltay*4/7))))>>8)).toUpperCase(Locale.US);
		}		
		// The final string puts 37 00 first, then the start-point block, then the three step
		// blocks, each followed by an all-zero F3 block, and ends with FE F0 00.
		mousemacro="37 00 "+mousemacro+"F3 "+x1l+" "+x1h+" "+y1l+" "+y1h+" F3 00 00 00 00 F3 "+x2l+" "+x2h+" "+y2l+" "+y2h+" F3 00 00 00 00 F3 "+x3l+" "+x3h+" "+y3l+" "+y3h+" F3 00 00 00 00 FE F0 00";
		Globals.myMacroTypes[sc]=Globals.MacroTypes.MOUSEA;
		Globals.myMacroIndex[sc]=1;

		if(mousemacro!=Globals.myMacroTable[sc])
		{
			Globals.myMacroTable[sc]=mousemacro;
			// WriteMacros runs only after the slot's type, index and text have all been set.
			appState.WriteMacros();
		}				

		Globals.killmouseoptions = true;
		Globals.killprogramoptions = true;
		Globals.killtouchswipe = true;
		finish();		
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		return gestureScanner.onTouchEvent(me);
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Raw coordinates are measured against the whole screen rather than this view, and each
		// new fling overwrites the previous one.
		savex1=Math.round(e1.getRawX());
		savey1=Math.round(e1.getRawY());
		savex2=Math.round(e2.getRawX());
		savey2=Math.round(e2.getRawY());
		
		Toast toast = Toast.makeText(getApplicationContext(), "Swipe Captured", Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e)
	{
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
}
