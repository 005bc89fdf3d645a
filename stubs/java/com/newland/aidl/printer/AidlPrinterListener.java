package com.newland.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

// Stand-in for the Newland terminal SDK's print listener (not served here).
public interface AidlPrinterListener extends IInterface {

    void onFinish() throws RemoteException;

    void onError(int errorCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
