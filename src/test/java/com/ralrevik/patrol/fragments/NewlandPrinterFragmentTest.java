/*
 * Robolectric tests of the slip screen: each open() launches MainActivity through Start with a
 * signed-in account, the given order, a PrinterDevice or none, and a server address, then the
 * tests read views, tap buttons and check what PatrolServer received and what the printer put on
 * its slip. received keeps every request of a test in arrival order, so the QR fetch comes before
 * the urge report sent after a print tap.
 */
package com.ralrevik.patrol.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.R;
import com.ralrevik.patrol.datamodel.OrderObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.PatrolServer;
import standin.PrinterDevice;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class NewlandPrinterFragmentTest {

    PatrolServer server;
    /**
     * JUnit makes a new test instance per test, so each starts with a printer at status 0, error 0
     * and an empty slip.
     */
    PrinterDevice printer = new PrinterDevice();
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new PatrolServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The status shows in the ID and number: order(1, 2) gives ID "ID1", number "NO1", 2 unpaid
     * bills and 1205 fen owed, shown as 12.05元.
     */
    static OrderObject order(int status, int arrears) {
        return new OrderObject("ID" + status, "NO" + status, status, "粤B12345", "蓝", "2",
                "人民路", "A-012", "2026-12-17 08:30:00", arrears, 1205);
    }

    // A patrol server address where nothing answers.
    static String downUrl() throws Exception {
        // Started and then stopped, so its loopback port no longer listens and requests to it get
        // no answer.
        PatrolServer down = new PatrolServer();
        down.stop();
        return down.url();
    }

    void open(String serverUrl, PrinterDevice printer, OrderObject order) {
        activity = Start.launch(serverUrl, printer, order);
        // Waits until the fare QR has loaded or the refresh button shows; waitUntil gives up after
        // its rounds without failing, so a fetch that never settles surfaces as a later assertion
        // failure.
        Start.waitUntil(() -> qr().getDrawable() != null || view(R.id.bt_printer_refresh_QRCode).isShown());
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * null when the view or any ancestor is hidden, so assertNull(text(id)) checks that a row is
     * not shown.
     */
    String text(int id) {
        TextView view = view(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    ImageView qr() {
        return view(R.id.bt_printer_qrcode_img);
    }

    /**
     * Reads the latest AlertDialog, so it relies on the tap showing a message dialog before
     * returning; otherwise an earlier one would be read.
     */
    String tapPrint() {
        view(R.id.bt_printer_confirm_button).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * getShownDialogs lists every dialog shown so far; any that is not an AlertDialog, such as the
     * progress dialog, must be closed.
     */
    static void assertProgressClosed() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof AlertDialog || !dialog.isShowing());
        }
    }

    @Test
    public void slipScreenShowsTheOrder() {
        open(server.url(), printer, order(1, 2));
        assertEquals("路边停车缴费提示单", text(R.id.printer_title));
        assertEquals("订单编号: NO1", text(R.id.bt_printer_order_number));
        assertEquals("车牌号码：粤B12345", text(R.id.bt_printer_plate_number));
        assertEquals("巡 查 员：李明", text(R.id.bt_printer_worker_id));
        assertEquals("缴费二维码", text(R.id.bt_printer_pay_way));
        assertEquals("未缴费用：  12.05元\n未缴笔数：  2", text(R.id.bt_printer_bill_info_label));
        Spanned tips = (Spanned) ((TextView) view(R.id.bt_printer_tips)).getText();
        assertTrue(tips.toString().startsWith("温馨提示：\n1. 您的爱车"));
        assertEquals(1, tips.getSpans(0, tips.length(), StyleSpan.class).length);
        assertNotNull(((ImageView) view(R.id.bt_printer_public_qrcode)).getDrawable());

        // An order with status 0 hides the order number and the unpaid-bill text.
        open(server.url(), printer, order(0, 0));
        assertNull(text(R.id.bt_printer_order_number));
        assertNull(text(R.id.bt_printer_bill_info_label));
    }

    @Test
    public void fareQrArrivesForBothRequestForms() {
        open(server.url(), printer, order(0, 0));
        assertEquals(200, ((BitmapDrawable) qr().getDrawable()).getBitmap().getWidth());
        assertFalse(view(R.id.bt_printer_rotate_img).isShown());
        // Status 0 asks by plate, colour and car type in the path; status 1 posts the order ID as
        // the list query and type 1 in the form, both with the account token.
        PatrolServer.Received byPlate = server.received.get(0);
        assertEquals("/app/urge/payer/generateRQ/粤B12345/蓝/2", byPlate.path);
        assertEquals("token-1001", byPlate.authorization);

        open(server.url(), printer, order(1, 0));
        PatrolServer.Received byOrder = server.received.get(1);
        assertEquals("/app/appPay/QRCodePayment", byOrder.path);
        assertEquals("list=ID1", byOrder.query);
        assertEquals("1", byOrder.form.get("type"));
        assertEquals("token-1001", byOrder.authorization);
    }

    @Test
    public void failedFetchShowsRefreshThatAsksAgain() throws Exception {
        open(downUrl(), printer, order(1, 0));
        assertNull(qr().getDrawable());
        assertFalse(view(R.id.bt_printer_rotate_img).isShown());

        // pointAt changes only the stored address, so the refresh request reaches the live server;
        // the button hides on tap, before any answer.
        Start.pointAt(server.url());
        view(R.id.bt_printer_refresh_QRCode).performClick();
        assertFalse(view(R.id.bt_printer_refresh_QRCode).isShown());
        Start.waitUntil(() -> qr().getDrawable() != null);
        assertNotNull(qr().getDrawable());
    }

    @Test
    public void printsTheSlip() {
        open(server.url(), printer, order(1, 2));
        assertEquals("打印完成", tapPrint());
        assertProgressClosed();
        // Each entry is font and alignment, then the text or picture size, as PrinterDevice
        // records them; only the first 17 of the 24 lines are compared.
        assertEquals(Arrays.asList("large center: 路边停车缴费提示单", "large center: line",
                "normal left: 订单编号: NO1", "normal left: 车牌号码：粤B12345", "normal left: 停车路段：人民路",
                "normal left: 泊 位 号：A-012", "normal left: 入场时间：2026-12-17 08:30:00",
                "normal left: 巡 查 员：李明", "normal left: line", "normal center: 缴费二维码",
                "picture center: 200x200", "normal left: 未缴费用：  12.05元\n未缴笔数：  2",
                "normal left: line", "normal center:  微信扫码关注，停车缴费更轻松", "picture center: 200x200",
                "normal center: line", "normal left: 温馨提示："), printer.slip.subList(0, 17));
        assertEquals(24, printer.slip.size());
    }

    @Test
    public void printRefusals() throws Exception {
        // With no fare QR, from a failed fetch or from no current order, printing is refused with
        // the refresh request.
        open(downUrl(), printer, order(1, 0));
        assertEquals("请刷新收款二维码后再打印", tapPrint());
        activity = Start.launch(server.url(), printer, null);
        assertEquals("请刷新收款二维码后再打印", tapPrint());

        open(server.url(), printer, order(1, 0));
        // Printer statuses 1 to 4 give these messages in order; below, status 0 with a nonzero
        // print error gives the general one, and none of these taps adds to the slip.
        String[] messages = {"打印机缺纸", "超温", "打印机忙", "打印机其他错误"};
        for (int status = 1; status <= 4; status++) {
            printer.status = status;
            assertEquals(messages[status - 1], tapPrint());
        }
        printer.status = 0;
        printer.error = 7;
        assertEquals("打印机其他错误", tapPrint());
        assertTrue(printer.slip.isEmpty());

        // A null printer makes the printer service unbindable, giving the connection message, and
        // the progress dialog must still end closed.
        open(server.url(), null, order(1, 0));
        assertEquals("请确认打印机是否正确链接！", tapPrint());
        assertProgressClosed();
    }

    @Test
    public void printTapReportsTheUrge() {
        open(server.url(), printer, order(1, 0));
        tapPrint();
        // The report arrives asynchronously, so wait until the server holds both the QR fetch and
        // the urge.
        Start.waitUntil(() -> server.received.size() == 2);
        PatrolServer.Received urge = server.received.get(1);
        assertEquals("/urgeToPay/urgeToPDAPay", urge.path);
        assertEquals("token-1001", urge.authorization);
        // userId is the signed-in account's ID and walletId the order ID.
        assertEquals("1001", urge.form.get("userId"));
        assertEquals("ID1", urge.form.get("walletId"));
        assertTrue(urge.form.get("urgeTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
