package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.AppBase;
import com.ralrevik.R;
import com.ralrevik.patrol.MainActivity;
import com.ralrevik.patrol.datamanager.OrderDataManager;
import com.ralrevik.patrol.datamodel.AccountObject;
import com.ralrevik.patrol.datamodel.OrderObject;
import com.ralrevik.printer.newland.DeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

// The start. Robolectric is the Android host here; this class does the host's part: the
// stand-ins, an inspector signed in and an order picked (as the missing screens would).
@RunWith(RobolectricTestRunner.class)
public class Start {

    // printer null: the terminal's printer service can't be bound.
    public static Activity launch(String serverUrl, PrinterDevice printer, OrderObject order) {
        Application app = RuntimeEnvironment.getApplication();
        pointAt(serverUrl);
        if (printer == null) {
            shadowOf(app).declareActionUnbindable(DeviceService.ACTION);
        } else {
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(DeviceService.PACKAGE, "PrinterService"), printer);
        }
        AppBase.getInstance().setAccount(new AccountObject("1001", "李明", "token-1001"));
        OrderDataManager.getInstance().setCurrentOrder(order);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        return activity;
    }

    // The patrol server setting.
    public static void pointAt(String serverUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("base_url_patrol", serverUrl).commit();
    }

    // Runs the main looper until done, then once more.
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            boolean last = done.getAsBoolean();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (last) return;
        }
    }

    @Test
    public void start() throws Exception {
        PatrolServer server = new PatrolServer();
        PrinterDevice printer = new PrinterDevice();
        Activity activity = launch(server.url(), printer, new OrderObject("20261217001", "P20261217001", 1,
                "粤B12345", "蓝", "1", "人民路", "A-012", "2026-12-17 08:30:00", 2, 1250));
        ImageView qr = activity.findViewById(R.id.bt_printer_qrcode_img);
        waitUntil(() -> qr.getDrawable() != null);
        System.out.println("== The screen ==");
        show(activity.findViewById(R.id.bt_printer_main_view));
        activity.findViewById(R.id.bt_printer_confirm_button).performClick();
        waitUntil(() -> server.received.size() > 1);
        System.out.println("== The printed slip ==\n" + String.join("\n", printer.slip) + "\n== The patrol server received ==");
        server.received.forEach(r -> System.out.println(r.path + " ?" + r.query + " " + r.form + " Authorization " + r.authorization));
        server.stop();
    }

    private static void show(View view) {
        if (!view.isShown()) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            System.out.println("[QR code " + ((ImageView) view).getDrawable().getIntrinsicWidth() + " px]");
        }
    }
}
