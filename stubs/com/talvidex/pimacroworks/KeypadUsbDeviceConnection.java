package com.talvidex.pimacroworks;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for Android's UsbDeviceConnection.close, which Robolectric leaves empty: once the
 * connection is closed, requestWait answers null, as Android does for a closed connection.
 */
@Implements(UsbDeviceConnection.class)
public class KeypadUsbDeviceConnection extends ShadowUsbDeviceConnection {

    private volatile boolean closed = false;

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected UsbRequest requestWait() {
        return closed ? null : super.requestWait();
    }
}
