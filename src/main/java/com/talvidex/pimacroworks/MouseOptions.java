/*
 * Shows a single-choice list for the current button and layer: row 0 opens MouseRelative, row 1
 * opens MouseAbsolute. onResume first checks Globals.killmouseoptions, which Done in MouseAbsTouch
 * sets after saving, so coming back here closes this screen at once. Otherwise SetRadio checks the
 * row matching the stored macro type.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MouseOptions extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	int currentselecteditem = -1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mouse_options);

		String lay = getString(R.string.button_page_2);
		if (Globals.layer==1)
			lay = getString(R.string.button_page_3);

		TextView tv = (TextView) findViewById(R.id.textViewMouseOptions2);
		tv.setText(Globals.buttonlabelsprefix[Globals.button] + " - " + lay);

   		listView = (ListView) findViewById(R.id.listView5);
		
		String[] items = getResources().getStringArray(R.array.mouseoptionslist);
 
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this,android.R.layout.simple_list_item_single_choice, items);
		listView.setAdapter(adapter);
		listView.setClickable(true);
  		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (Globals.killmouseoptions==true)
		{
			// we get here when selection is made
			// if we come back here then user has selected back on last screen
			// so we need to go back to main keyboard without checking anymore
			Globals.killmouseoptions = false;
			// The flag is cleared before finishing so the next opening of this screen is not
			// closed straight away. finish() does not end this method, so SetRadio below still
			// runs.
			this.finish();
		}

		SetRadio();
	}

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		// Positions follow the order of R.array.mouseoptionslist; any other position does nothing.
		switch (position) 
		{
		case 0:
            Intent intent0 = new Intent(MouseOptions.this, MouseRelative.class);
            startActivity(intent0);
			break;
		case 1:
            Intent intent4 = new Intent(MouseOptions.this, MouseAbsolute.class);
            startActivity(intent4);
			break;
		}
    }
	
    public void SetRadio()
    {
		// get position
		int sc = Globals.buttonscancodes[Globals.button] +  Globals.layer * Globals.Layer2Offset;
		
		// Stays -1 when the slot holds neither MOUSEA nor MOUSER.
		currentselecteditem = -1;
		if (Globals.myMacroTypes[sc] == Globals.MacroTypes.MOUSEA)
		{
       		listView.setItemChecked(1, true);
       		currentselecteditem = 1;
		}
		else if (Globals.myMacroTypes[sc] == Globals.MacroTypes.MOUSER)
		{
       		listView.setItemChecked(0, true);
       		currentselecteditem = 0;
		}
    }

}
