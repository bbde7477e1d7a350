package com.talvidex.pimacroworks;

import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.media.MediaPlayer;
import android.os.Handler;

import com.talvidex.pimacroworks.Globals.MacroTypes;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Keeps the one open device connection and its endpoints in fields, so every method here acts on
 * the device that setDevice opened last.
 */
public class USBStuffApplication extends Application {

	/**
	 * Used both for the PendingIntent built in Enumerate and for the receiver's filter, so the two
	 * must stay equal or permission replies are never received.
	 */
	private static final String ACTION_USB_PERMISSION = "com.talvidex.pimacroworks.USB_PERMISSION";
	
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    
    /**
     * Every command packet goes out through this endpoint; setDevice leaves it as the last OUT
     * endpoint it finds.
     */
    private UsbEndpoint mEndpointIntrOut;
    
    private UsbInterface mInterface;
    /**
     * Indexed by the device's interface number; an interface that setDevice releases gets a null
     * slot, and KillDevice releases only the slots that are still non-null.
     */
    private UsbInterface[] allInterfaces = null;
	private UsbEndpoint mEndpointIntr;
   
    UsbManager mUsbManager;
    
    /**
     * Alternates between 1 and 2 so that toggleLEDs sends token 1 and token 0 on alternate calls.
     */
    int mytoggle = 1;
    /**
     * Set when the polling thread starts and cleared by KillDevice, so each connection gets only
     * one reader thread.
     */
    boolean once = false;
    boolean receiverregistered = false;
    
    /**
     * Capacity of allInterfaces, which setDevice fills by interface number.
     */
    int maxinterfaces = 10;
    
    /**
     * Defaults only; the polling thread replaces KeyMapStart, MaxCols and MaxAddressToRead with
     * the values from the device's 0xd6 reply.
     */
    int KeyMapStart = 0x20;
    int MaxCols = 4;
    /**
     * 3584 bytes, the limit that WriteMacros checks the end of the laid-out macros against;
     * WriteMacros sends its 0xF8 and 0xE4 packets only when this equals 65535.
     */
    int SizeOfEEPROM = 4096-512;
	int MaxAddressToRead = 3520;
	
	/**
	 * Set by ReadMacros and cleared by the polling thread after it asks for the dump, so a 0xd6
	 * reply starts a dump only when a read was requested.
	 */
	boolean reading = false;
	
	/**
	 * Mirror of device memory indexed by device address: each 0xbf chunk is copied to its start
	 * address, and the key map and macros are decoded from here.
	 */
	byte[] buff = new byte[65535];
	
	MediaPlayer mMediaPlayer = null;	
	
	private ProgressDialog progressDialog = null;
	
	  /**
	   * On a granted permission, opens the device through setDevice and, when setDevice found a
	   * large-packet IN endpoint (Globals.hassplat), starts a macro read straight away.
	   */
	  private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() 
	    {
	        public void onReceive(Context context, Intent intent) 
	        {
	            String action = intent.getAction();
	            if (ACTION_USB_PERMISSION.equals(action)) 
	            {            	
	                synchronized (this) 
	                {
	                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

	                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
	                    {
	                        setDevice(device);	     
	                        // hassplat is reset and set again inside setDevice, so this test
	                        // reflects the device that was just opened.
	                        if(Globals.hassplat==true)
	                        	ReadMacros();
	                    }
	                }
	            }	            
	        }
	    };
	    
	    private String myState;
	
		public String getState()
		{
			return myState;
		}
		public void setState(String thisstate)
		{
			myState = thisstate;
		}
		
		public void setsomething(String something)
		{	
			Globals.junk = something;
		}
		
		/**
		 * Allocates the three parallel tables with MAX_ADDRESSES entries and fills every slot with
		 * "", BLANK and -1; later code calls equals on table entries, so none of them may be null.
		 */
		@Override
		public void onCreate()
		{
			super.onCreate();
			
			//initialize the Macro Tables
            Globals.myMacroTable=null;
            Globals.myMacroTypes=null;
            Globals.myMacroIndex=null;
            Globals.myMacroTable = new String [Globals.MAX_ADDRESSES];
            Globals.myMacroTypes = new MacroTypes[Globals.MAX_ADDRESSES];
            Globals.myMacroIndex = new int[Globals.MAX_ADDRESSES];
            
            for(int i = 0; i < Globals.MAX_ADDRESSES;i++)
            {
            	Globals.myMacroTable[i]="";
            	Globals.myMacroTypes[i]=MacroTypes.BLANK;
            	Globals.myMacroIndex[i]=-1;
            }
		}
		
		@Override
		public void onTerminate()
		{

		}
		
		/**
		 * Delegates to Globals.playAudio with the caller's context.
		 */
		public void Beep(Context thiscont, int myBeep)
		{
            Globals.playAudio(thiscont,myBeep);     
		}
		
		/**
		 * Starts ButtonPage from the context the caller passes in.
		 */
		public void StartA(Context thiscont)
		{				
	       Intent intent = new Intent(thiscont,ButtonPage.class);
		   thiscont.startActivity(intent);			
		}
		
	   /**
	    * Requests permission for each attached device with vendor id 1523 and ignores all others;
	    * the answer arrives later in mUsbReceiver, not here. If no such device is attached,
	    * nothing further happens.
	    */
	   public void Enumerate()
	   {
	    // Fetched again on every call because KillDevice clears this field, and setDevice needs it
	    // to open the device.
	    mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);           
	    
	    // Flags 0 give a plain broadcast PendingIntent carrying the permission action that
	    // mUsbReceiver filters on.
	    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
	    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
	    // Registered on the first call only, so each permission reply reaches setDevice once.
	    if(!receiverregistered)
	    	registerReceiver(mUsbReceiver, filter);
	    // Set whether or not the receiver was registered on this call, so any later call skips
	    // registration.
	    receiverregistered = true;
	    
	  UsbDevice device;
	    	 
	    UsbManager usbman = (UsbManager) getSystemService(Context.USB_SERVICE);
	    HashMap<String, UsbDevice> deviceList = usbman.getDeviceList();
	    Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
	    
	        while(deviceIterator.hasNext()){
	        	device = deviceIterator.next();
	                //only ask for permission on our own devices
	                if(device.getVendorId() == 1523)
	                	mUsbManager.requestPermission(device, mPermissionIntent);
	            }
	   }


	/**
	 * Opens the permitted device and chooses its endpoints. A single-interface device takes its IN
	 * endpoint as is. On a multi-interface device, an IN endpoint larger than 31 bytes becomes the
	 * read endpoint and sets hassplat, while an interface with a smaller IN endpoint is released;
	 * packet sizes 11 and 8 set devtype to 1 and 0. The last OUT endpoint found becomes
	 * mEndpointIntrOut. After that the method sets startingtype once, runs the copy sequence if
	 * one is pending and may start the polling thread.
	 */
	private void setDevice(UsbDevice device)
        {
        	Globals.devtype=-1;  //no keyboard type detected yet

        	if (device != null)
        	{
        		mDevice=device;
        		// permission was granted for this device, it's safe to open it here
        		UsbDeviceConnection connection = mUsbManager.openDevice(device);
        		if (connection != null)
        		{
        			// Any earlier connection is closed before it is replaced, so only one
        			// connection is held at a time.
        			if(mConnection!=null)
        				mConnection.close();
        			mConnection = connection;
        			
        			
        			// A fresh array for each opened device; KillDevice has already released and
        			// cleared the slots of the previous one.
        			allInterfaces = new UsbInterface[maxinterfaces];           			
        			
        			boolean startread = false;
        			// Cleared before the scan so that it describes only this device.
        			Globals.hassplat=false;  
        			
        			for (int i = 0; i < device.getInterfaceCount(); i++)
        			{
        				// Decided for each interface separately, from the size of that interface's
        				// IN endpoint.
        				boolean releaseit = false;    				

        				UsbInterface intf = device.getInterface(i);                		                 				        				
        				allInterfaces[i]=intf;

        				// With force true, the claim detaches any kernel driver bound to the
        				// interface.
        				connection.claimInterface(intf, true);             				

        				for (int j = 0; j < intf.getEndpointCount(); j++)
        				{
        					UsbEndpoint ep = intf.getEndpoint(j);      										

        					// Example: a device with two interfaces whose IN endpoints are 8 and
        					// 64 bytes releases the first (devtype 0) and reads from the second
        					// (hassplat true).
        					if(ep.getDirection()==UsbConstants.USB_DIR_IN)
        					{	
        						if(device.getInterfaceCount()==1)
        						{

        							mEndpointIntr = ep;
        							startread = true;
        							mInterface = intf;                    			


        						}
        						else
        						{

        							if(ep.getMaxPacketSize()>31)
        							{

        								mEndpointIntr = ep;
        								startread = true;
        								mInterface = intf;
        								Globals.hassplat = true;    
        							}
        							else
        								releaseit = true;

        							// Runs independently of the size check above, so devtype is
        							// taken from whichever IN endpoint of a size 11 or 8 the scan
        							// sees.
        							if(ep.getMaxPacketSize()==11)
        								Globals.devtype=1;
        							else if(ep.getMaxPacketSize()==8)
        								Globals.devtype=0;         						
        						}

        					}
        					else if(ep.getDirection()==UsbConstants.USB_DIR_OUT)
        					{      					
        						// mInterface is also overwritten here, so it ends up as the
        						// interface of whichever IN or OUT endpoint the scan saw last.
        						mEndpointIntrOut = ep;
        						mInterface= intf; 					
        					}

        				}

        				// A released interface has its slot cleared, so KillDevice does not
        				// release it a second time.
        				if(releaseit==true)
        				{
        					mConnection.releaseInterface(intf);
        					allInterfaces[i]=null;
        					releaseit=false;
        				}

        			}
        			
        			//by default start up as a splat device is we have one
        			//otherwise set based on which keyboard was connected
        			if(Globals.startingtype==-1)  //only set our device on first connection
    				{
    					// hassplat maps to 0, devtype 0 to 1 and devtype 1 to 2; if none of these
    					// hold, startingtype stays -1 and this block runs again on the next
    					// connection, although the product id is still recorded now.
    					if(Globals.hassplat)
    						Globals.startingtype=0;
    					else if(Globals.devtype==0)
    						Globals.startingtype=1;
    					else if(Globals.devtype==1)
    						Globals.startingtype=2;    					
    					
    					Globals.devicepid=mDevice.getProductId();    					
    				}
        			
        			// While a copy is pending, the macros are written first; 2 s later a 0xcc mode
        			// change to mode+1 is sent if the device has hassplat or its devtype differs
        			// from Globals.mode, and after another 2 s the device is dropped and
        			// enumerated again so it reconnects in the new mode.
        			if(Globals.copying)
        			{
        				
        				WriteMacros();   
        				
        				// The Handler binds to the looper of the thread running setDevice, which
        				// is the main thread when the call comes from mUsbReceiver.
        				Handler bootHandler = new Handler();
        				bootHandler.postDelayed(new Runnable()
        				{
        					@Override
        				    public void run()
        				    {
        						if(Globals.hassplat)
        						
        						{	ChangeModes(Globals.mode+1);


        						Handler setHandler= new Handler();
        						setHandler.postDelayed(new Runnable()
        						{
        							@Override
        							public void run()
        							{                                		
        								KillDevice();              		   
        								Enumerate();

        							}
        						},2000);                                	
        						}
        						else if(Globals.devtype!=Globals.mode)
        						{	ChangeModes(Globals.mode+1);
        						//need to get rid of all the open connections here
        						Handler setHandler= new Handler();
        						setHandler.postDelayed(new Runnable()
        						{
        							@Override
        							public void run()
        							{                                		
        								KillDevice();              		   
        								Enumerate();

        							}
        						},2000);
        						}
        						// Cleared only when the first delayed step runs, 2 s after
        						// WriteMacros, whether or not a mode change was sent.
        						Globals.copying=false;
        				    }
        				},2000);   
        			}
        			
        			// Needs a chosen IN endpoint, no reader thread already running for this
        			// connection, and hassplat, so the 31-byte-or-smaller case of a
        			// multi-interface device never starts a reader.
        			if(startread&&!once&&Globals.hassplat)
        	        {   
        	        	//polling thread that reads the device info and macro data sent back by the device
        	        	once = true;
        	        	
        				  new Thread(new Runnable()
        				  {
        					  public void run()
        					  {   
        		               	// Greater than 31 here, because the thread only starts when
        		               	// hassplat is set.
        		               	int bufflen = mEndpointIntr.getMaxPacketSize();	                	
        		                ByteBuffer buffer = ByteBuffer.allocate(bufflen);
        		                UsbRequest request = new UsbRequest();
        		                request.initialize(mConnection, mEndpointIntr);
        		                while(true)
        		                {        
        		                	// One request and one buffer are reused for every read. Reads
        		                	// use absolute get(i), so the buffer position never has to be
        		                	// reset. Once this thread's connection is closed, requestWait
        		                	// answers null and the thread ends.
        		                	request.queue(buffer, bufflen);        					                	

        		                	try
        		                	{
	        		                	// Waits on the connection captured when setDevice ran, and
	        		                	// only the reply to this thread's own request is decoded.
	        		                	if(connection.requestWait()==request) 
	        		                	{                 	
	        		                		// Index 1 of each reply holds the command value that
	        		                		// the switch dispatches on; byte 0 is not checked.
	        		                		int firstbyte = buffer.get(1) & 0xFF;

	        		                		switch(firstbyte)
	        		                		{

	        		                		case 0xd6:
	        		                			int[] tempdata = new int[bufflen];
	        		                			for(int i = 0; i < bufflen; i++)
	        		                			{
	        		                				tempdata[i] = buffer.get(i) & 0xFF; 
	        		                			}

	        		                			// Info reply layout: [3] is the key map start, [4]
	        		                			// the layer 2 offset, [5..6] the highest address
	        		                			// big-endian and [7] MaxCols. Example: [5]=0x0D and
	        		                			// [6]=0xC0 give 3520.
	        		                			KeyMapStart = tempdata[3]; 
	        		                			Globals.Layer2Offset = tempdata[4];
	        		                			MaxCols=tempdata[7];

	        		                			MaxAddressToRead = tempdata[5]*256+tempdata[6];

	        		                			// A value of 0xFFFF in [5..6] means the address is
	        		                			// read from [14..15] instead, little-endian.
	        		                			if(MaxAddressToRead==0xFFFF)
	        		                				MaxAddressToRead = tempdata[15]*256+tempdata[14];

	        		                			if(reading)
	        		                			{
	        		                				// Dump request: 0xbf, a start address made of
	        		                				// KeyMapStart's low byte and a zero high byte, then
	        		                				// MaxAddressToRead little-endian; 3520 (0x0DC0) goes
	        		                				// out as 0xC0, 0x0D.
	        		                				byte[] wData = new byte[35];

	        		                				wData[0]=(byte)0xbf;
	        		                				wData[1]=(byte)(KeyMapStart);
	        		                				wData[2]=(byte)(0x00);
	        		                				wData[3]=(byte)(MaxAddressToRead);     
	        		                				wData[4]=(byte)((MaxAddressToRead)>>8);
	        		                				mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);

	        		                				// Cleared so that later info replies do not start
	        		                				// another dump.
	        		                				reading = false;
	        		                			}
	        		                			break;

	        		                		case 0xbf:

	        		                			int[] tempdata2 = new int[bufflen];

	        		                			for(int i = 0; i < bufflen; i++)
	        		                			{
	        		                				tempdata2[i] = buffer.get(i) & 0xFF; 
	        		                			}

	        		                			// Dump reply layout: [2] is the data length, [3..4]
	        		                			// the start address little-endian, and the data
	        		                			// begins at [5]. Example: [2]=30, [3]=0x20, [4]=0x01
	        		                			// copy 30 bytes to buff[288..317].
	        		                			int startaddr = tempdata2[3]+256*tempdata2[4];
	        		                			int datalen = tempdata2[2];

	        		                			for(int i = 0; i < datalen;i++)  //don't blindly write based on length of packet
	        		                				buff[startaddr+i]=(byte) tempdata2[i+5];        					                		           

	        		                			//this reads all the valid datas from the USB packet

	        		                			int n;

	        		                			// A chunk that ends past MaxAddressToRead is taken
	        		                			// as the last one, and only then is the key map
	        		                			// decoded from buff.
	        		                			if(startaddr+datalen>MaxAddressToRead)
	        		                			{
	        		                				int nmax = 0;   
	        		                				//read macros into the table
	        		                				int icol = 0;

	        		                				// The key map ends at KeyMapStart plus 4 times the
	        		                				// layer 2 offset, or, when that offset is 0, at
	        		                				// KeyMapStart plus (MaxCols+1)*16; with KeyMapStart
	        		                				// 0x20 and MaxCols 4 it ends at 0x70, which makes 40
	        		                				// two-byte entries.
	        		                				int macrostart = KeyMapStart;

	        		                				if(Globals.Layer2Offset!=0)
	        		                				{
	        		                					macrostart+=(Globals.Layer2Offset*4);
	        		                				}
	        		                				else if(Globals.Layer2Offset==0)
	        		                					macrostart+=(MaxCols+1)*16;
	        		                				
												for(n = KeyMapStart;n<macrostart;n+=2)
												{	

													// OR is zero only when both bytes are 0x00, and AND
													// is 0xFF only when both are 0xFF; either kind of
													// entry is skipped and its slot keeps the "" that
													// ReadMacros set.
													byte keyMappingByteOne = (byte)(buff[n] | buff[n+1]);

													byte keyMappingByteTwo = (byte)(buff[n] & buff[n+1]);													
													
													if(keyMappingByteOne!=0&&keyMappingByteTwo!=(byte)(0xFF))
													{
														int keylow = buff[n] & 0xFF;
														int keyhigh = buff[n+1] & 0xFF;
														// Each key map entry is a little-endian address in
														// buff where that key's macro begins.
														int keyval = keylow+keyhigh*256;

														int macroinstructions;
														int macromodifiers;  //how many string characters
														int macrolength;
															
														//HERE WE CHECK FOR LAYER 2 DUDES AND THEIR MACROS
														if(buff[keyval]==(byte)0xFF) 
														{
														//layer 2 entries have a 4 byte header: 0xFF, a two byte count and another count
																
															int numLines = buff[keyval+1]&0xFF;
															// Layer 2 length: byte 1 plus byte 2 times 256 plus
															// byte 3, plus the 4-byte header; FF 05 00 03 gives
															// 5+0+3+4 = 12 bytes.
															numLines += (buff[keyval+2] & 0xFF)*256;
																
															numLines += buff[keyval+3]&0xFF;
															macrolength = numLines+4;															
														}
														else
														{
															// Ordinary length: the two leading counts plus their
															// 2-byte header; 03 02 gives 3+2+2 = 7 bytes.
															macroinstructions = buff[keyval] & 0xFF;
															
															macromodifiers = buff[keyval+1]&0xFF;

															macrolength = macroinstructions+macromodifiers+2;																
														}														
										
														// The slot number is the key's entry index, which
														// counts two bytes per key from KeyMapStart.
														icol=(n-KeyMapStart)/2;													
														
														if(icol>nmax)
														{		
															nmax=icol; 
														}
														
														Globals.myMacroTable[icol]="";

														for(int offset = 0; offset < macrolength; offset++)
														{
															// Each byte becomes a two-digit hex pair followed by
															// a space; after trim and upper-casing, a slot reads
															// like "05 00 FC 03 B6 00 FF", which is the form
															// AssignMacroTypes and WriteMacros parse.
															String thisString = Globals.BinToHex(buff[keyval+offset]);		
                                                            Globals.myMacroTable[icol]+= thisString;
                                                            Globals.myMacroTable[icol]+= " ";
														}                                                            

														Globals.myMacroTable[icol]=Globals.myMacroTable[icol].trim();
														Globals.myMacroTable[icol]=Globals.myMacroTable[icol].toUpperCase(Locale.US);														
													}
												}												
												// Classification runs on the polling thread right
												// after the table is rebuilt, and macrosread marks
												// the read as finished.
												AssignMacroTypes();
												Globals.macrosread=true;
		
	        		                		}
	        		                	}
	        		                	}
	        		                	else
	        		                		return;
        		                	}
        		                	catch(Exception e)
        		                	{
        		                	}
        		                }      				               
        					  }
        				  }).start();			
        				} //end of polling thread
        			}    			
        		}
        	}
	
	/**
	 * Works only when the OUT endpoint's packet size is 35. Each call sends two 0xb3 packets, with
	 * 0x06 and then 0x07 in byte 1, both carrying the same token; the token alternates between 1
	 * on the first call and 0 on the next.
	 */
	public void toggleLEDs()
	{
		if(mDevice==null||mConnection==null)
			return;
		
	  	int wLength=mEndpointIntrOut.getMaxPacketSize();
	  	
	  	if(wLength==35)
	  	{
	  		byte token = 1;       
	  		if(mytoggle==2)
	  		{
	  			token=0;
	  			mytoggle=1;
	  		}
	  		else
	  			mytoggle=2;
	  		
	  		byte[] wData = new byte[35];
	  		
	  		wData[0]=(byte)0xb3;
	  		wData[1]=(byte)(0x06);
	  		wData[2]=token;					
	  		// A timeout of 0 makes bulkTransfer wait with no time limit.
	  		mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);

	  		wData[1]=(byte)(0x07);
	  		wData[2]=token;					
	  		mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);	
	  	}
	}

	
	/**
	 * Sends the caller's bytes unchanged in one bulk transfer; when there is no device or
	 * connection, or the OUT packet size is not 35, the data is dropped without any error.
	 */
	public void writeData(byte[] data)
	{
		if(mDevice==null)
			return;
		
		if(mConnection!=null)
		{
			int packetsize = mEndpointIntrOut.getMaxPacketSize();
			if(packetsize!=35)
				return;
			
			mConnection.bulkTransfer(mEndpointIntrOut, data, data.length, 0);
		}
	}
	
	
		/**
		 * Gives each non-empty slot an address in the macro region, in slot order, then sends the
		 * address table and after it the concatenated macro bytes, all in 35-byte 0xbc packets. A
		 * macro string of k bytes has length 3k-1, so (length+1)/3 gets k back; "03 02 41 42 43 01
		 * 02" has length 20 and takes 7 bytes.
		 */
		public void WriteMacros()
		{
			if(mDevice==null)
				return;
		
			if(mConnection!=null)
		{   
			 boolean overrun = false;
			 
			 int[] newTable = new int[Globals.MAX_ADDRESSES];
			 
			 for(int i = 0; i < Globals.MAX_ADDRESSES; i++)
    	    	 newTable[i] =0;
			 
			 int layerpad = Globals.Layer2Offset;
			 
			 // With a non-zero layer 2 offset, there are 2*offset slots and the macros start
			 // 4*offset bytes after KeyMapStart.
			 int macroStart = KeyMapStart+4*layerpad;

			 if(Globals.Layer2Offset==0)
			 {
				 // Without that offset, MaxCols 4 gives 40 slots and a macro region starting 80
				 // bytes after KeyMapStart.
				 macroStart = KeyMapStart+(MaxCols+1)*16;
				 layerpad = (MaxCols+1)*8/2;
			 }
			 			 
			 int lastmacrolength = 0;
			 
			 int lastaddress = macroStart;			 
			 
			 newTable[0] = macroStart;
			 			
			 for(int i = 0; i < layerpad*2; i++)
    	     {
    	    	 if(!Globals.myMacroTable[i].equals(""))
    	    	 {
    	    		 // An all-zero four-byte macro counts as empty: its key gets address 0 and
    	    		 // takes no space.
    	    		 if(Globals.myMacroTable[i].equals("00 00 00 00"))
    	    			 newTable[i]=0;
    	    		 else
    	    		 {	 
    	    			 newTable[i]=lastaddress;
    	    			 lastaddress+=(Globals.myMacroTable[i].length()+1)/3;
    	    			 lastmacrolength = (Globals.myMacroTable[i].length()+1)/3;    	    			 
    	    		 }

    	    		 // The end of the macros so far, not just this macro's start, must stay within
    	    		 // SizeOfEEPROM.
    	    		 if(lastaddress>SizeOfEEPROM)
    	    			 overrun = true;    	   
    	    	 }
    	    	 else
    	    	 {
    	    		 newTable[i]=0;
    	    	 }
    	     }
			 
			 // Both packets reuse wData; the 0xE4 packet carries lastaddress+lastmacrolength
			 // little-endian in bytes 1 and 2.
			 if(SizeOfEEPROM==65535)
			 {
				 byte[] wData = new byte[35];
				 wData[0]=(byte)0xF8;
					mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);
				 
				 wData[0]=(byte)0xE4;
				 wData[1]=(byte)(lastaddress+lastmacrolength);
				 wData[2]=(byte)((lastaddress+lastmacrolength)>>8);				 				 
				 
				 mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);				 
			 }
		   
			 if(overrun)
			 {
				 // The reported overrun is the end of the last macro minus SizeOfEEPROM.
				 String bytesover = String.valueOf(lastaddress-SizeOfEEPROM);
				 
				 // Nothing of the address table or the macro data is sent in this case, although
				 // the packets of the 65535 branch have already gone out.
				 Globals.PattiDialog(this, "Memory Limitation", "Macros will overrun memory limit by " + bytesover + " bytes.  Macros not written.");
				 return;

			 }
			 
			 //these use ints to write the new addresses associated with each key
			 byte[] wData = new byte[35];
			 
			 // Each packet holds 0xbc, a little-endian target address and 16 little-endian
			 // addresses, 3+32 = 35 bytes; the target moves 2 bytes per slot, so the packet at
			 // i=16 writes to KeyMapStart+32. When the slot count is not a multiple of 16, the
			 // last packet fills up with the zero entries beyond the slots in newTable.
			 int addressesperpacket = 16;//how many addresses to write at once (16 max)
			 
			 for(int i = 0; i < layerpad*2; i+=addressesperpacket)
			 {
				 wData[0]=(byte)0xbc;
				 wData[1]=(byte)(KeyMapStart+2*i);
				 wData[2]=(byte)((KeyMapStart+2*i)>>8);  //msb
				 
				 for(int j = 0; j < addressesperpacket; j++)
				 {
					wData[3+2*j]=(byte)newTable[i+j];
					wData[3+2*j+1]=(byte)(newTable[i+j]>>8);
				 }
				 mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);						 
			 }

			for(int i = 0; i < wData.length; i++)
			{
				wData[i]=0;
			}
			
			/*
			when we send a packet we always start with BC, then the address LSB and MSB, then the macro data
			*/
			String bigString = "";
		
			// Concatenated in the same slot order in which addresses were handed out, so each
			// macro's bytes land at the address that was written for its key.
			for(int i = 0; i < layerpad*2; i++)
			{
				if(newTable[i]!=0)
				{
					bigString+=Globals.myMacroTable[i].trim().toUpperCase(Locale.US) + " ";
				}
			}
						
			Boolean done = false;
			int startaddr = macroStart;  //we're writing into the macro region of the EEPROM
			
			while(!done)
			{
				//clear out any leftovers
				for(int i = 0; i < wData.length; i++)
				{
					wData[i]=0;								
				}				
								
				wData[0]=(byte)0xbc;
				wData[1]=(byte)(startaddr);
				wData[2]=(byte)(startaddr>>8);  //msb					

				//figure out how many bytes to grab
				bigString=bigString.trim();
				int bigStringLength = bigString.length();
				
				// More than 96 characters means more than 32 bytes remain (32 bytes take 95
				// characters), so a full packet of 32 bytes is sent; otherwise the remainder goes
				// out and the loop ends. Example: 40 bytes go out as 32 at macroStart and 8 at
				// macroStart+32; an empty string still sends one header-only packet.
				if(bigStringLength>96)
				{			
					for(int i = 0; i < 32; i++)
					{	
						//grab a macro byte
						String macrobyte = bigString.substring(0, 2);
						wData[3+i]=(byte)(Globals.HexToBin(macrobyte));
						bigString=bigString.substring(2,bigString.length()).trim();
					}						
				}
				else
				{
					int byteslefttowrite = (bigStringLength+1)/3;

					for(int i = 0; i < byteslefttowrite; i++)
					{	
						String macrobyte2 = bigString.substring(0, 2);
						wData[3+i]=(byte)(Globals.HexToBin(macrobyte2));						
						bigString=bigString.substring(2,bigString.length()).trim();
					}

					//if we're here then we're done
					done=true;
				}
				
				mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);				
		
				// Moves by the 32 data bytes that each full packet carries.
				startaddr += 32;				
			}				
	 }
    }
    
	/**
	 * Only starts the read: the tables are cleared and the 0xd6 request is sent, and the results
	 * arrive later through the polling thread's 0xd6 and 0xbf replies, so the tables stay blank
	 * until that finishes.
	 */
	public void ReadMacros()
	{
		if(mInterface==null)
			return;		

		for(int i = 0; i < Globals.MAX_ADDRESSES; i++)
		{
			Globals.myMacroTable[i]="";
			Globals.myMacroIndex[i]=-1;
			Globals.myMacroTypes[i]=MacroTypes.BLANK;
		}
    		
		reading=true;

		byte[] wData = new byte[35];
		wData[0]=(byte)0xd6;  //read info command		
		mConnection.bulkTransfer(mEndpointIntrOut, wData, wData.length, 0);
	   }	
    
	

	   /**
	    * Stops and releases any earlier player before creating a new one. Index values 1 to 5 pick
	    * a raw resource; any other index, or a create that returns null, leaves mMediaPlayer null,
	    * and the NullPointerException that follows is swallowed, so nothing plays.
	    */
	   public void playAudio(int index)
	   {
                Context context = this;
		    	
		    	try
		    	{
		    		if(mMediaPlayer!=null)
		    		{
		    			mMediaPlayer.stop();
		    			mMediaPlayer.release();
		    			mMediaPlayer=null;
		    		}
			    	
			    	switch(index)
			    	{
			            case 1:
			            	mMediaPlayer = MediaPlayer.create(context, R.raw.beep);				    
			            	break;
			            case 2:
			            	mMediaPlayer = MediaPlayer.create(context, R.raw.beep2);
			                break;
			            case 3:
			            	mMediaPlayer = MediaPlayer.create(context, R.raw.beep3);				    
			                break;
			            case 4:
			            	mMediaPlayer = MediaPlayer.create(context, R.raw.beep4);				    
			                break;
			            case 5:
			            	mMediaPlayer = MediaPlayer.create(context, R.raw.beep5);
			                break;
			        }

			        mMediaPlayer.setLooping(false);
			        mMediaPlayer.start();
		    	}
		    	catch(Exception e)
		    	{
		    	}
	 		
	   }	   

	/**
	 * Turns down modes above 2 and reports true once the 0xcc packet has been handed to
	 * bulkTransfer, whose result is ignored; setDevice passes Globals.mode+1.
	 */
	public boolean ChangeModes(final int thismode)
	{
		   if(mInterface==null)
			   return false;
		   
		   if(thismode>(2))
			   return false;
		   
		   byte[] wData9 = new byte[35];
		   wData9[0]=(byte)(0xcc);  //set mode command			
		   wData9[1]=(byte)thismode;
		  
		  mConnection.bulkTransfer(mEndpointIntrOut, wData9, wData9.length, 0);	
		  
		  return true;
	}
	
	 /**
	  * Releases the main interface and every interface still held in allInterfaces, then closes and
	  * drops the connection and endpoints. Enumerate must run again before any other call can
	  * reach the device.
	  */
	 public void KillDevice()
	 {
		 if(mDevice!=null)
		 {
		 if(mConnection!=null)
		 {
			 	mConnection.releaseInterface(mInterface);
			 	for(int i = 0; i < maxinterfaces; i++)
			 	{
			 		if(allInterfaces[i]!=null)
			 		{
			 			mConnection.releaseInterface(allInterfaces[i]);
			 			allInterfaces[i]=null;
			 		}
			 	}

			 	mConnection.close();
			 	mConnection=null;
			 	mInterface=null;		 	
			 	mEndpointIntr = null;
			 	mEndpointIntrOut = null;				
		 }

        // Clearing this lets the next setDevice start a new polling thread.
        once = false;		 
		 mDevice=null;
		 }
		 // Cleared even when no device was open, which is why Enumerate fetches the manager again.
		 mUsbManager=null;
	 }
	 
    /**
     * Classifies each slot from fixed byte positions in its hex string, where byte k sits at
     * characters 3k to 3k+1. Byte 0 is a count, and byte 2 is the kind byte, or byte 3 when byte 2
     * is FB, in which case every later position moves one byte to the right. Kinds below 0xE8 are
     * TEXT; 0xE8 to 0xEE are GAME; F0, F4, F5 and F7 are MOUSER; F3 is MOUSEA; FC is MULTIMEDIA,
     * BACKLIGHTING or OTHER; anything else is OTHER with index 2.
     */
    public void AssignMacroTypes()
    {
    	Globals.layersfound = false;    	
    	Globals.foundgame = false;
    	Globals.foundtext = false;

    	for(int l = 0; l < Globals.MAX_ADDRESSES; l++)
    	{
    		Globals.myMacroTypes[l]=Globals.MacroTypes.BLANK;
    	}
    	
    	for(int l = 0; l < Globals.MAX_ADDRESSES; l++)
    	{
			String thismacro = Globals.myMacroTable[l];
		   
			if(thismacro.equals(""))
			{
				Globals.myMacroTypes[l] = MacroTypes.BLANK;
			}
			else if(thismacro.equals("00 00 00 00"))
			{
				Globals.myMacroTypes[l] = MacroTypes.BLANK;            			
			}
		   else if(thismacro.length()>7)
		   {						   				   
			   // A macro too short for the bytes its kind is read from is, like any other macro
			   // that is not recognised, a custom OTHER macro.
			   try
			   {
			   int numthings = Globals.HexToBin(thismacro.substring(0,2));
			   
			   String binstring = thismacro.substring(6,8).toUpperCase(Locale.US);
			   
			   int startbyte = 0;
			   
			   if(binstring.equals("FB"))
			   {
					startbyte=3;
					// A string of 10 characters or fewer with FB in byte 2 keeps "FB" as its kind,
					// which no case matches, so it falls to OTHER.
					if(thismacro.length()>(10))
						binstring = thismacro.substring(6+3,8+3);						
			   } 
			   
			   int mybyte = Globals.HexToBin(binstring);			   			   
			   
			   // Example: "03 00 41 42 43" has 0x41 in byte 2, which makes it TEXT.
			   if(mybyte<0xe8)
			   {
				    Globals.myMacroTypes[l] = MacroTypes.TEXT;
					Globals.foundtext = true;	
					Globals.macrosfound = true;
			   }
			   else
			   {
				   switch(mybyte)
					{
					   case 0xe8:
						   Globals.myMacroTypes[l]=MacroTypes.GAME;
						   Globals.macrosfound=true;
						   Globals.myMacroIndex[l]=0;
						   Globals.foundgame = true;
						   break;
					   case 0xe9:
						   Globals.myMacroTypes[l]=MacroTypes.GAME;
						   Globals.macrosfound=true;
						   Globals.myMacroIndex[l]=11;
						   Globals.foundgame = true;
						   break;
					   case 0xeA:
						   Globals.myMacroTypes[l]=MacroTypes.GAME;
						   Globals.macrosfound=true;
						   Globals.myMacroIndex[l]=13;
						   Globals.foundgame = true;
						   break;
					   case 0xeB:
						   Globals.myMacroTypes[l]=MacroTypes.GAME;
						   Globals.macrosfound=true;
						   
						   int DirectionByte;
							
							// The direction is read from the byte right after the kind byte: 2, 6,
							// 0 and 4 map to 1 to 4, and any other value leaves the index as it
							// was.
							DirectionByte = Globals.HexToBin(thismacro.substring(6+startbyte+3,8+startbyte+3));
							
							if(DirectionByte==2)
								Globals.myMacroIndex[l]=1;
							else if(DirectionByte==6)
								Globals.myMacroIndex[l]=2;
							else if(DirectionByte==0)
								Globals.myMacroIndex[l]=3;
							else if(DirectionByte==4)
								Globals.myMacroIndex[l]=4;
							Globals.foundgame=true; 
						   
						   break;
					   case 0xeC:
						   Globals.myMacroTypes[l]=MacroTypes.GAME;
						   Globals.macrosfound=true;
						   
						   int DirectionByte2;
							
							// The first byte after the kind is checked for 10 or 246 (indexes 5
							// and 6); only if it matches neither is the second byte after the kind
							// checked for 246 or 10 (indexes 7 and 8).
							DirectionByte2 = Globals.HexToBin(thismacro.substring(6+startbyte+3,8+startbyte+3));
							int YDirectionByte = Globals.HexToBin(thismacro.substring(6+startbyte+3*2,8+startbyte+3*2));
							
							if(DirectionByte2==10)
								Globals.myMacroIndex[l]=5;
							else if(DirectionByte2==246)
								Globals.myMacroIndex[l]=6;
							else if(YDirectionByte==246)
								Globals.myMacroIndex[l]=7;
							else if(YDirectionByte==10)
									Globals.myMacroIndex[l]=8;   
							Globals.foundgame=true;
						   
						   break;
					   case 0xeD:
						   Globals.myMacroTypes[l]=MacroTypes.GAME;
						   Globals.macrosfound=true;
						   					 
						   int DirectionByte3 = Globals.HexToBin(thismacro.substring(6+startbyte+3,8+startbyte+3));
							
							if(DirectionByte3==10)
								Globals.myMacroIndex[l]=9;
							else if(DirectionByte3==246)
								Globals.myMacroIndex[l]=10;
							Globals.foundgame=true;
						   
						   break;
					   case 0xEE:						   
						   Globals.myMacroTypes[l]=MacroTypes.GAME;
						   Globals.macrosfound=true;
						   Globals.myMacroIndex[l]=12; 
						   Globals.foundgame = true;						   

						   break;
					   case 0xF0:
						   Globals.myMacroTypes[l]=MacroTypes.MOUSER;
						   Globals.macrosfound=true;
						   
						   // The index comes from the count in byte 0: 5 or 6 give 0, 12 or 13
						   // give 1, 2 or 3 give 2, and any other count leaves the index
						   // unchanged.
						   if(numthings==5||numthings==6)
							   Globals.myMacroIndex[l] = 0;
						   else
						   if(numthings==12||numthings==13)
							   Globals.myMacroIndex[l] = 1;
						   else
							if(numthings==2||numthings==3)
							   Globals.myMacroIndex[l] = 2;						
						   
						   break;
					   case 0xF3:
						   Globals.myMacroTypes[l]=MacroTypes.MOUSEA;
						   Globals.macrosfound=true;
						   
						   if(numthings==55)
							   Globals.myMacroIndex[l] = 1;
						   else
							   Globals.myMacroIndex[l] = 0;						
						   
						   break;
					   case 0xF4:
						   Globals.myMacroTypes[l]=MacroTypes.MOUSER;
						   Globals.macrosfound=true;
						   
   						   DirectionByte3 = Globals.HexToBin(thismacro.substring(6+startbyte+3,8+startbyte+3));
						   
						   // The byte after the kind splits into values above 127 and values up to
						   // 127, and each half gets its own index.
						   if(DirectionByte3>127)
							   Globals.myMacroIndex[l] = 3;							
						   else
							   Globals.myMacroIndex[l] = 4;							
						   
						   break;
					   case 0xF5:
						   Globals.myMacroTypes[l]=MacroTypes.MOUSER;
						   Globals.macrosfound=true;
						   
						   DirectionByte3 = Globals.HexToBin(thismacro.substring(6+startbyte+3,8+startbyte+3));
						   
						   if(DirectionByte3>127)
							   Globals.myMacroIndex[l] = 5;
						   else
							   Globals.myMacroIndex[l] = 6;	
						   break;
					   case 0xf7:
						   Globals.myMacroTypes[l]=MacroTypes.MOUSER;
						   Globals.macrosfound=true;
						   
						   DirectionByte3 = Globals.HexToBin(thismacro.substring(6+startbyte+3,8+startbyte+3));
						   
						   if(DirectionByte3>127)
							   Globals.myMacroIndex[l] = 8;
						   else
							   Globals.myMacroIndex[l] = 7;	
						   break;
					   case 0xfc:						   
						   //this may be a multimedia key or a special function
						   if(thismacro.length()>13)
						   {								
								// More than 13 characters means at least five bytes; the byte two
								// after the kind selects the sub-kind.
								int codedbytes = Globals.HexToBin(thismacro.substring(6+startbyte+3*2,8+startbyte+3*2));
								if(codedbytes==0xe1)
								{
									int codebyte3 = Globals.HexToBin(thismacro.substring(6+startbyte+3*3,8+startbyte+3*3));
									int codebyte4 = Globals.HexToBin(thismacro.substring(6+startbyte+3*4,8+startbyte+3*4));
										
									// The two bytes that follow form a little-endian code: "07 00
									// FC 05 E1 E9 00" gives 0x00E9, which is index 1, and any code
									// not listed gets 23.
									int mediacode = codebyte4*256+codebyte3;
									
									Globals.myMacroTypes[l]=MacroTypes.MULTIMEDIA;
									
									Globals.macrosfound=true;
									
									switch(mediacode)
									{
										case 0xCD:
											Globals.myMacroIndex[l] = 0;
											break;
										case 0xE9:
											Globals.myMacroIndex[l] = 1;
											break;
										case 234:
											Globals.myMacroIndex[l] = 2;
											break;
										case 0xe2:
											Globals.myMacroIndex[l] = 3;
											break;
										case 183:
											Globals.myMacroIndex[l] = 4;
											break;
										case 181:
											Globals.myMacroIndex[l] = 5;
											break;
										case 182:
											Globals.myMacroIndex[l] = 6;
											break;
										case 545:
											Globals.myMacroIndex[l] = 11;
											break;
										case 0xB8:
											Globals.myMacroIndex[l] = 7;
											break;
										case 547:
											Globals.myMacroIndex[l] = 8;
											break;
										case 548:
											Globals.myMacroIndex[l] = 9;
											break;
										case 0x040:
											Globals.myMacroIndex[l] = 10;
											break;
										case 387:
											Globals.myMacroIndex[l] = 12;
											break;
										case 0x18a:
											Globals.myMacroIndex[l] = 13;
											break;
										case 0x18d:
											Globals.myMacroIndex[l] = 14;
											break;
										case 0x18e:
											Globals.myMacroIndex[l] = 15;
											break;
										case 0x192:
											Globals.myMacroIndex[l] = 16;
											break;
										case 0x044:
											Globals.myMacroIndex[l] = 18;
											break;
										case 0x0045:
											Globals.myMacroIndex[l] = 17;
											break;
										case 0x042:
											Globals.myMacroIndex[l] = 19;
											break;
										case 0x043:
											Globals.myMacroIndex[l] = 20;
											break;
										default:
											Globals.myMacroIndex[l] =23;
											break;
									}
								}
								else if(codedbytes==0xe2)
								{
									Globals.myMacroTypes[l]=MacroTypes.MULTIMEDIA;
									Globals.macrosfound=true;
									
									int codebyte3 = Globals.HexToBin(thismacro.substring(6+startbyte+3*3,8+startbyte+3*3));
									// Values 2 and 4 give indexes 21 and 22; any other value makes
									// the macro OTHER and leaves its index unchanged.
									if(codebyte3==2)
									{
										Globals.myMacroIndex[l] = 21;
									}
									else if(codebyte3==4)
									{
										Globals.myMacroIndex[l] = 22;														
									}
									else
									{
										Globals.myMacroTypes[l]=MacroTypes.OTHER;
										Globals.macrosfound=true;	
									}
								}
								else if(codedbytes ==0xb8)
								{
									Globals.myMacroTypes[l]=MacroTypes.BACKLIGHTING;
									Globals.macrosfound=true;
									Globals.myMacroIndex[l] = 0;
								}
								else if(codedbytes ==0xb6)
								{
									Globals.myMacroTypes[l]=MacroTypes.BACKLIGHTING;									
									Globals.macrosfound=true;
									
									String pstring1 = "05 00 FC 03 B6 00 FF";
									String pstring2 = "05 00 FC 03 B6 00 00";
									String pstring3 = "05 00 FC 03 B6 01 FF";
									String pstring4 = "05 00 FC 03 B6 01 00";
									
									// Only these four exact strings get an index from 1 to 4; any
									// other B6 macro stays BACKLIGHTING with its index unchanged.
									if(thismacro.equals(pstring1))
										Globals.myMacroIndex[l] = 1;
									else if(thismacro.equals(pstring2))
										Globals.myMacroIndex[l] = 2;
									else if(thismacro.equals(pstring3))
										Globals.myMacroIndex[l] = 3;
									else if(thismacro.equals(pstring4))
										Globals.myMacroIndex[l] = 4;
								
								}
								else if(codedbytes==0xad)
								{
									Globals.myMacroTypes[l]=MacroTypes.BACKLIGHTING;	
									Globals.macrosfound=true;
									
									String mstring1 = "06 00 FC 04 AD 00 01";
									String mstring2 = "06 00 FC 04 AD 00 00";
									String mstring3 = "06 00 FC 04 AD 01 01";
									String mstring4 = "06 00 FC 04 AD 01 00";	
									
									// Matches by containment rather than equality, so longer
									// macros that include one of these patterns also get indexes 5
									// to 8.
									if(thismacro.contains(mstring1))
										Globals.myMacroIndex[l] = 5;
									else if(thismacro.contains(mstring2))
										Globals.myMacroIndex[l] = 6;
									else if(thismacro.contains(mstring3))
										Globals.myMacroIndex[l] = 7;
									else if(thismacro.contains(mstring4))
										Globals.myMacroIndex[l] = 8;									
									
								}
								else
								{
									Globals.myMacroTypes[l]=MacroTypes.OTHER;								
									Globals.macrosfound=true;
									Globals.myMacroIndex[l] = 2;

									String mstring1 = "08 00 FC 02 D5 01 FC 02 BA 80";
									String mstring2 = "08 00 FC 02 D5 00 FC 02 BA 40";
									String mstring3 = "08 08 FC 02 D5 01 FC 02 BA 80 FC 02 D5 01 FC 02 BA 80";
									String mstring4 = "08 08 FC 02 D5 00 FC 02 BA 40 FC 02 D5 00 FC 02 BA 40";
									
									// Only these exact patterns count as layer macros, getting
									// index 0 or 1 and setting layersfound; every other macro in
									// this branch keeps index 2.
									if((thismacro.equals(mstring1)||thismacro.equals(mstring2)))
									{
										Globals.myMacroIndex[l] = 0;
										Globals.layersfound = true;
									}
									else if(thismacro.equals(mstring3)||thismacro.equals(mstring4))
									{	
										Globals.myMacroIndex[l] = 1;
										Globals.layersfound = true;
									}									
								}
							}	
					   		else
					   		{
					   			// FC macros of 13 characters or fewer are OTHER.
					   			Globals.myMacroTypes[l]=MacroTypes.OTHER;								
					   			Globals.macrosfound=true;
					   			Globals.myMacroIndex[l] = 2;
					   		}
					   		break;
					   default:
					   		Globals.myMacroTypes[l]=MacroTypes.OTHER;	
					   		Globals.macrosfound=true;
					   		Globals.myMacroIndex[l] = 2;							   		
					}
				} 
			   }
			   catch(IndexOutOfBoundsException e)
			   {
				   Globals.myMacroTypes[l]=MacroTypes.OTHER;
				   Globals.macrosfound=true;
				   Globals.myMacroIndex[l] = 2;
			   }
			}
    	}
    	
    	// With startingtype 0 no activity is opened; otherwise ButtonPage opens when any macro was
    	// found and ModeSelect when none was, started from Globals.thisContext.
    	if(Globals.startingtype!=0)
    	{    		
    		if(Globals.macrosfound)
			{
    			Intent intent = new Intent(Globals.thisContext,ButtonPage.class);
 			    Globals.thisContext.startActivity(intent);
			}
    		else
			{
    			Intent intent = new Intent(Globals.thisContext,ModeSelect.class);
    			Globals.thisContext.startActivity(intent);
			}
    	}
    }
}
