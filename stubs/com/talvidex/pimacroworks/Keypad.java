package com.talvidex.pimacroworks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the USB keypad, a device that is not rebuilt here. It attaches itself to
 * Robolectric's UsbManager with vendor id 1523, a narrow keyboard interface first and the wide
 * interface (IN wider than 31 bytes, OUT of 35) last, and answers the app's 35-byte reports from
 * 4096 bytes of memory, blank at first: 0xd6 gives the info reply, 0xbf reads memory back, 0xbc
 * writes it and 0xcc sets the mode it enumerates in next. Every report it gets is kept in log.
 */
public class Keypad {

    static final Map<String, Keypad> attached = new HashMap<>();
    private static int devices = 0;

    static final int IN_SIZE = 36;
    static final int KEY_MAP_START = 0x20;
    static final int LAYER_OFFSET = 208;
    static final int LAST_ADDRESS = 3520;
    static final int COLUMNS = 4;

    final int productId;
    final byte[] memory = new byte[4096];
    final List<byte[]> log = Collections.synchronizedList(new ArrayList<byte[]>());
    volatile int mode = 0;
    UsbDevice device;
    private final String name = "/dev/bus/usb/001/" + (++devices);
    private volatile UsbDeviceConnection connection;

    Keypad() {
        this(1180);
    }

    Keypad(int productId) {
        this.productId = productId;
    }

    /** Plugs the keypad in, enumerating in its current mode. */
    Keypad attach() {
        attached.put(name, this);
        device = describe();
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, false);
        return this;
    }

    void detach() {
        shadowOf(usbManager()).removeUsbDevice(device);
        attached.remove(name);
        connection = null;
    }

    /** The command byte of every report received so far, in order. */
    List<Integer> commands() {
        List<Integer> out = new ArrayList<>();
        synchronized (log) {
            for (byte[] report : log) out.add(report[0] & 0xff);
        }
        return out;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private UsbDevice describe() {
        UsbInterface keyboard = new UsbInterface(0, 0, "keyboard", 3, 1, 1);
        keyboard.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 3, mode == 2 ? 11 : 8, 10)});
        UsbInterface wide = new UsbInterface(1, 0, "data", 3, 0, 0);
        wide.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x82, 3, IN_SIZE, 10), new UsbEndpoint(0x02, 3, 35, 10)});
        UsbConfiguration configuration = new UsbConfiguration(1, "keypad", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {keyboard, wide});
        return new UsbDevice.Builder(name, 1523, productId, 0, 0, 0, "stand-in", "keypad", "1.0",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    /** Handed each connection the app opens; reads its reports until another one is opened. */
    void connect(final UsbDeviceConnection opened) {
        connection = opened;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                serve(opened);
            }
        }, "keypad");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(UsbDeviceConnection opened) {
        ShadowUsbDeviceConnection usb = shadowOf(opened);
        while (connection == opened) {
            byte[] report = new byte[35];
            try {
                // each claimInterface makes a new pipe, so the stream is fetched afresh
                InputStream in = usb.getOutgoingDataStream();
                if (in.available() >= 35 && in.readNBytes(report, 0, 35) == 35) {
                    log.add(report);
                    answer(report, usb);
                    continue;
                }
            } catch (IOException | RuntimeException e) {
                // no interface claimed at this moment
            }
            pause(5);
        }
    }

    private void answer(byte[] report, ShadowUsbDeviceConnection usb) {
        switch (report[0] & 0xff) {
            case 0xd6: {
                byte[] reply = new byte[IN_SIZE];
                reply[1] = (byte) 0xd6;
                reply[3] = (byte) KEY_MAP_START;
                reply[4] = (byte) LAYER_OFFSET;
                reply[5] = (byte) (LAST_ADDRESS >> 8);
                reply[6] = (byte) LAST_ADDRESS;
                reply[7] = (byte) COLUMNS;
                send(usb, reply);
                break;
            }
            case 0xbf: {
                int address = (report[1] & 0xff) + 256 * (report[2] & 0xff);
                int last = (report[3] & 0xff) + 256 * (report[4] & 0xff);
                int length = IN_SIZE - 5;
                while (address + length <= memory.length) {
                    byte[] reply = new byte[IN_SIZE];
                    reply[1] = (byte) 0xbf;
                    reply[2] = (byte) length;
                    reply[3] = (byte) address;
                    reply[4] = (byte) (address >> 8);
                    System.arraycopy(memory, address, reply, 5, length);
                    if (!send(usb, reply) || address + length > last) break;
                    address += length;
                }
                break;
            }
            case 0xbc: {
                int address = (report[1] & 0xff) + 256 * (report[2] & 0xff);
                System.arraycopy(report, 3, memory, address, Math.min(32, memory.length - address));
                break;
            }
            case 0xcc:
                // a real keypad drops off the bus and comes back in the new mode
                mode = report[1];
                device = describe();
                shadowOf(usbManager()).addOrUpdateUsbDevice(device, false);
                break;
            default:
                // backlight, LED, mouse and reset reports have no answer
        }
    }

    /** The app's polling thread may not have its UsbRequest yet: retry for a short while. */
    private boolean send(ShadowUsbDeviceConnection usb, byte[] reply) {
        for (int tries = 0; tries < 100; tries++) {
            try {
                usb.writeIncomingData(reply);
                return true;
            } catch (IllegalStateException e) {
                pause(10);
            }
        }
        return false;
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
