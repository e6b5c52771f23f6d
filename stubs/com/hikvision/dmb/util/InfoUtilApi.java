/*
 * Stand-in for the Hikvision terminal's built-in card reader (com.hikvision.dmb.util), which no registry
 * serves: keeps the registered callbacks; swipe hands a reader message such as "card:12345" to them.
 */
package com.hikvision.dmb.util;

import android.os.RemoteException;

import com.hikvision.dmb.SwingCardCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InfoUtilApi {

    private static final List<SwingCardCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void swingCard(SwingCardCallback callback) {
        callbacks.add(callback);
    }

    public static void unregisterSwingCard(SwingCardCallback callback) {
        callbacks.remove(callback);
    }

    public static void swipe(String msg) throws RemoteException {
        for (SwingCardCallback callback : callbacks) {
            callback.getInfo(msg);
        }
    }
}
