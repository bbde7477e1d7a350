package com.talvidex.pimacroworks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Stand-in for the system's part of USB that Robolectric leaves out. requestPermission plays the
 * permission dialog: it grants, then delivers the result once to each receiver registered for the
 * PendingIntent's action, as Android does even when a receiver was registered more than once.
 * openDevice hands each connection to the stand-in keypad behind the device.
 */
@Implements(UsbManager.class)
public class KeypadUsbManager extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        grantPermission(device);
        final Intent result = new Intent(shadowOf(pi).getSavedIntent());
        result.putExtra(UsbManager.EXTRA_DEVICE, device);
        result.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Application app = RuntimeEnvironment.getApplication();
                Set<BroadcastReceiver> delivered = Collections.newSetFromMap(new IdentityHashMap<BroadcastReceiver, Boolean>());
                for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                    if (w.intentFilter.matchAction(result.getAction()) && delivered.add(w.broadcastReceiver)) {
                        w.broadcastReceiver.onReceive(w.context, result);
                    }
                }
            }
        });
    }

    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        UsbDeviceConnection connection = super.openDevice(device);
        Keypad keypad = Keypad.attached.get(device.getDeviceName());
        if (connection != null && keypad != null) keypad.connect(connection);
        return connection;
    }
}
