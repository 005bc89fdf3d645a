package com.newland.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

// Stand-in for the Newland terminal SDK's printer interface (not served here), for an in-process binder.
public interface AidlPrinter extends IInterface {

    int getStatus() throws RemoteException;

    void addText(Bundle format, String text) throws RemoteException;

    void addPicture(Bundle format, Bitmap bitmap) throws RemoteException;

    void startPrinter(AidlPrinterListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {

        private static final String DESCRIPTOR = "com.newland.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinter asInterface(IBinder binder) {
            // A binder from another process gives null here; AIDL-generated asInterface would wrap
            // it in a proxy.
            return binder == null ? null : (AidlPrinter) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
