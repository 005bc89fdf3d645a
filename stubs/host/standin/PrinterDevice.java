package standin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.newland.aidl.printer.AidlPrinter;
import com.newland.aidl.printer.AidlPrinterListener;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Newland terminal's printer (a device): startPrinter prints the lines added
// since the last print into the slip, or reports the set error.
public class PrinterDevice extends AidlPrinter.Stub {

    // 0 ready, 1 out of paper, 2 overheated, 3 busy, any other an other fault.
    public int status;
    // Not 0: startPrinter calls onError with it.
    public int error;
    public final List<String> slip = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void addText(Bundle format, String text) {
        lines.add(format.getString("font") + " " + format.getString("align") + ": " + text);
    }

    @Override
    public void addPicture(Bundle format, Bitmap bitmap) {
        lines.add("picture " + format.getString("align") + ": " + format.getInt("width") + "x" + format.getInt("height"));
    }

    @Override
    public void startPrinter(AidlPrinterListener listener) throws RemoteException {
        if (error != 0) {
            listener.onError(error, "print error " + error);
        } else {
            slip.addAll(lines);
            listener.onFinish();
        }
        lines.clear();
    }
}
