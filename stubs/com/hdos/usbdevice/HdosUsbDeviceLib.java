/*
 * Stand-in for the HDOS USB card reader's SDK (com.hdos.usbdevice), which no registry serves. The device
 * opens only when the system lists an attached USB device; layCard puts a card (its UID as 8 hex
 * characters) on the reader, or takes it off with null.
 */
package com.hdos.usbdevice;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;

public class HdosUsbDeviceLib {

    private static volatile String card;

    private final Context context;
    private boolean open;

    public HdosUsbDeviceLib(Context context) {
        this.context = context;
    }

    public static void layCard(String uid) {
        card = uid;
    }

    public boolean openDevice() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        open = manager != null && !manager.getDeviceList().isEmpty();
        return open;
    }

    public void closeDevice() {
        open = false;
    }

    public void demoBeepOn() {
    }

    public int PICC_Reader_SetTypeA() {
        return open ? 0 : -1;
    }

    public int PICC_Reader_Request() {
        return open && card != null ? 0 : -1;
    }

    public int PICC_Reader_anticoll(byte[] uid) {
        String current = card;
        if (!open || current == null) {
            return -1;
        }
        byte[] ascii = current.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, uid, 0, Math.min(ascii.length, uid.length));
        return 0;
    }
}
