package com.talvidex.pimacroworks;

import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbRequest;

import java.nio.ByteBuffer;

/**
 * Stand-in for Android's UsbRequest.queue, which fills the buffer from its start each time;
 * Robolectric's puts after the last read and overflows the reused buffer on the second queue.
 */
@Implements(UsbRequest.class)
public class KeypadUsbRequest extends ShadowUsbRequest {

    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        buffer.clear();
        return super.queue(buffer, length);
    }
}
