/*
 * Binds to the terminal's printer service and exposes it as a static AidlPrinter. connect() queues
 * bindService on the SDKExecutors thread, so that pool must be running first; onServiceConnected
 * then stores the printer and marks connected. disconnect() clears connected and unbinds only when
 * the bind call was accepted, but leaves the static printer set, so isConnected(), not
 * getPrinter() != null, tells whether it is live.
 */
package com.ralrevik.printer.newland;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.newland.aidl.printer.AidlPrinter;

// The connection to the terminal's printer service.
public class DeviceService implements ServiceConnection {

    public static final String ACTION = "com.newland.aidl.printer.PRINTER_SERVICE";
    public static final String PACKAGE = "com.newland.aidl";

    private static AidlPrinter printer;
    private final Context context;
    private volatile boolean bound, connected;

    public DeviceService(Context context) {
        this.context = context;
    }

    public void connect() {
        SDKExecutors.execute(() -> bound = context.bindService(
                new Intent(ACTION).setPackage(PACKAGE), this, Context.BIND_AUTO_CREATE));
    }

    public void disconnect() {
        connected = false;
        if (bound) {
            // Cleared before unbinding so a repeated disconnect does not call unbindService again,
            // which Android rejects for a connection it no longer holds.
            bound = false;
            context.unbindService(this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public static AidlPrinter getPrinter() {
        return printer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        printer = AidlPrinter.Stub.asInterface(service);
        connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }
}
