/*
 * Stand-in for the Hikvision terminal's card-reader callback (com.hikvision.dmb), which no registry
 * serves.
 */
package com.hikvision.dmb;

import android.os.Binder;
import android.os.RemoteException;

public interface SwingCardCallback {

    void getInfo(String msg) throws RemoteException;

    abstract class Stub extends Binder implements SwingCardCallback {
    }
}
