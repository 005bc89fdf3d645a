/*
 * Shows a roadside parking payment notice for the current order, fetches a payment QR bitmap from
 * the server and prints the notice on a Newland device printer. onCreate reads the order, decodes
 * a bundled public QR bitmap and creates the DeviceService. onResume connects the service, and
 * onStop and onDetach disconnect it. onCreateView binds the views, starts the QR request and fills
 * the text through updateView. The print button then reads its text back from those views.
 * Printing is refused until a fetched QR bitmap is held in fareQRCode, and both bitmaps are
 * recycled in onDetach.
 */
package com.ralrevik.patrol.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.newland.aidl.printer.AidlPrinter;
import com.newland.aidl.printer.AidlPrinterListener;
import com.ralrevik.AppBase;
import com.ralrevik.R;
import com.ralrevik.patrol.datamanager.OrderDataManager;
import com.ralrevik.patrol.datamodel.OrderObject;
import com.ralrevik.printer.newland.DeviceService;
import com.ralrevik.printer.newland.SDKExecutors;
import com.ralrevik.utils.Constants;
import com.ralrevik.utils.Tools;
import com.rx2androidnetworking.Rx2ANRequest;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.yarolegovich.lovelydialog.LovelyProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Printer screen for Newland terminals, with the printer access kept in the instance fields below.
 */
public class NewlandPrinterFragment extends BasePrinterFragment {

    /**
     * Read once in onCreate; when null, updateView and requestChargeQRCode return at once, so
     * fareQRCode stays null and requestPrintTicket stops at its first guard before it reads the
     * order.
     */
    OrderObject currentOrder;
    Button btn_confirmPrint, btn_refresh_qrcode;
    ImageView iv_rotateImg, iv_pubQRCode, iv_fareQRCode;
    ImageButton mBtnState;
    LinearLayout pQRLayout;
    TextView tv_title, tv_orderNumber, tv_plateNumber, tv_parkName, tv_parkSpaceNumber,
            tv_startTime , tv_workID, tv_service,tv_qrDesc, tv_payWay, tv_tips;
    View ticketView;
    /**
     * Set only by a successful charge QR response, and it is the bitmap sent to the printer.
     */
    Bitmap fareQRCode;
    Bitmap pubQRCode;
    /**
     * Kept so onDetach can cancel a charge QR request still in flight; each new request overwrites
     * it.
     */
    Disposable chargeQRDisposable;
    /**
     * Fetched from DeviceService on every print attempt; checkPrinterException reads it, so it
     * must be assigned before that is called.
     */
    private AidlPrinter iprinter;
    private DeviceService deviceService;


    /**
     * Arguments are only attached here; onCreate takes its order from OrderDataManager, not from
     * the bundle.
     */
    public static NewlandPrinterFragment newInstance(Bundle param) {
        NewlandPrinterFragment fragment = new NewlandPrinterFragment();
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentOrder = OrderDataManager.getInstance().getCurrentOrder();
        // getIdentifier returns 0 when no raw resource with that name exists in the given package,
        // and the null check in updateView guards the later display.
        int resId = getResources().getIdentifier("dongshan_qr", "raw", "com.ralrevik.dongshanzhihui");//获取文件资源的id值
        pubQRCode = BitmapFactory.decodeResource(this.getResources(), resId);
        // Turned on here and off again in onDetach, so it covers the fragment's whole attached
        // life.
        SDKExecutors.setThreadPoolRunning(true);
        deviceService = new DeviceService(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the disconnect in onStop, so the printer service is bound only while the
        // screen is in the foreground.
        deviceService.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        deviceService.disconnect();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing first stops a pending request from handing over a new bitmap after the
        // recycles below.
        if (chargeQRDisposable != null) chargeQRDisposable.dispose();
        if (pubQRCode != null && !pubQRCode.isRecycled()) {
            pubQRCode.recycle();
        }
        if (fareQRCode != null && !fareQRCode.isRecycled()) {
            fareQRCode.recycle();
        }
        // onDetach also disconnects, which covers a detach that happens without a preceding
        // onStop.
        SDKExecutors.setThreadPoolRunning(false);
        deviceService.disconnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root come from the layout file alone.
        View mView = inflater.inflate(R.layout.bt_printer_layout, null);
        tv_title = mView.findViewById(R.id.printer_title);
        tv_orderNumber = mView.findViewById(R.id.bt_printer_order_number);
        tv_plateNumber = mView.findViewById(R.id.bt_printer_plate_number);
        tv_parkName = mView.findViewById(R.id.bt_printer_park_name);
        tv_parkSpaceNumber = mView.findViewById(R.id.bt_printer_park_space_number);
        tv_startTime = mView.findViewById(R.id.bt_printer_order_start_time);
        tv_workID = mView.findViewById(R.id.bt_printer_worker_id);
        tv_service = mView.findViewById(R.id.bt_printer_service);
        tv_qrDesc = mView.findViewById(R.id.bt_printer_qrcode_desc);
        tv_payWay = mView.findViewById(R.id.bt_printer_pay_way);

        iv_pubQRCode = mView.findViewById(R.id.bt_printer_public_qrcode);
        iv_fareQRCode = mView.findViewById(R.id.bt_printer_qrcode_img);

        btn_confirmPrint = mView.findViewById(R.id.bt_printer_confirm_button);
        // The server report runs right after requestPrintTicket returns, whether or not printing
        // started, because that method returns before the printer finishes.
        btn_confirmPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPrintTicket();
                if (currentOrder != null) printActionToServer(currentOrder.getLicencePlate(),
                        currentOrder.getLicenceplatecolor(),
                        currentOrder.getCarType());
            }
        });
        ticketView = mView.findViewById(R.id.bt_printer_main_view);
        btn_refresh_qrcode = mView.findViewById(R.id.bt_printer_refresh_QRCode);
        btn_refresh_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden while a request runs; requestChargeQRCode shows it again on a null
                // response or on an error.
                btn_refresh_qrcode.setVisibility(View.GONE);
                requestChargeQRCode();
            }
        });

        iv_rotateImg = mView.findViewById(R.id.bt_printer_rotate_img);
        mBtnState = mView.findViewById(R.id.bt_printer_state_button);
        pQRLayout = mView.findViewById(R.id.bt_printer_qrcode_layout);
        tv_tips = mView.findViewById(R.id.bt_printer_tips);
        // billInfoTV is inherited, and its text later decides whether the arrears line is printed.
        billInfoTV = mView.findViewById(R.id.bt_printer_bill_info_label);
        // The request touches iv_rotateImg, btn_refresh_qrcode and iv_fareQRCode, so all view
        // fields must be bound before this call.
        requestChargeQRCode();
        updateView();
        return mView;
    }

    /**
     * Fills the on-screen ticket; requestPrintTicket later prints these same TextView strings, so
     * the format here is also the printed format.
     */
    protected void updateView(){
        if(currentOrder==null){
            return;
        }
        // Status 0 hides the order number; requestPrintTicket and requestChargeQRCode branch on
        // the same status value.
        tv_orderNumber.setVisibility((currentOrder.getStatus() == 0)? View.GONE: View.VISIBLE);
        tv_orderNumber.setText(String.format("订单编号: %s", currentOrder.getOrderNumber()));
        tv_plateNumber.setText(String.format("车牌号码：%s",currentOrder.getLicencePlate()));
        tv_parkName.setText(String.format("停车路段：%s",currentOrder.getParkName()));
        tv_parkSpaceNumber.setText(String.format("泊 位 号：%s",currentOrder.getParkSpaceNumber()));
        tv_startTime.setText(String.format("入场时间：%s",currentOrder.getStartTime()));
        tv_workID.setText(String.format("巡 查 员：%s", AppBase.getInstance().getAccount().getNickName()));
        tv_title.setText("路边停车缴费提示单");
        // Hidden on screen only; requestPrintTicket still prints tv_startTime's text.
        tv_startTime.setVisibility(View.GONE);
        tv_payWay.setGravity(Gravity.CENTER);
        tv_payWay.setText("缴费二维码");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("温馨提示：\n1. 您的爱车已产生停车费（具体产生金额请登录“示例城区泊车”微信小程序，或关注“示例出行服务平台”公众号进行查询），" +
                "30天内缴清，将不影响个人信用，感谢您的支持和配合。\n"+
                "2. 路边泊位（停车场）停车费仅为资源占用费，不含车辆保管费，请妥善保管个人物品。\n");
        // The offsets are character indices into the text above, so index 5 falls just after the
        // five characters of the heading, which stays regular weight. Rewording the tips shifts
        // what gets bolded.
        builder.setSpan(new StyleSpan(Typeface.BOLD),5,90,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_tips.setText(builder);
        tv_service.setVisibility(View.GONE);
        if(pubQRCode!=null) iv_pubQRCode.setImageBitmap(pubQRCode);

        // When there are no arrears the text is also cleared, and that empty string keeps the
        // arrears line off the printed ticket.
        if (currentOrder.getiBillArrearsNum() > 0) {
            billInfoTV.setVisibility(View.VISIBLE);
            billInfoTV.setText(String.format("未缴费用：  %s元\n未缴笔数：  %d", Tools.getCostYuan(currentOrder.getShouldMoney()), currentOrder.getiBillArrearsNum()));
        } else {
            billInfoTV.setVisibility(View.GONE);
            billInfoTV.setText("");
        }
    }

    // 催缴记录上传到服务器
    protected void reportUrgeOrder() {
        // The timestamp uses the device's default time zone.
        String urgeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String token = AppBase.getInstance().getAccount().getToken();
        String userID = AppBase.getInstance().getAccount().getID();
        // Posts the inspector's user ID, the order ID as walletId and the timestamp, with the
        // account token in the Authorization header. The response is only logged.
        Rx2AndroidNetworking.post(Constants.BASE_URL_PATROL() + "/urgeToPay/urgeToPDAPay")
                .addHeaders("Authorization", token)
                .addBodyParameter("userId", userID)//巡查员userID
                .addBodyParameter("walletId", currentOrder.getOrderID())//订单ID
                .addBodyParameter("urgeTime", urgeTime)//催缴时间
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Tools.print("xy", "/urgeToPay/urgeToPDAPay" + response.toString());
                        // optString returns an empty string for a missing code, so the equals
                        // calls cannot throw.
                        String codeString = response.optString("code");
                        if (codeString.equals("200")) {
                        } else if (codeString.equals("600")) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Tools.print("xy", String.format("Error Code = %d API=%s", error.getErrorCode(), "/urgeToPay/urgeToPDAPay"));
                    }
                });

    }

    /**
     * Picks the endpoint by order status. Status 0 puts the plate, plate colour and car type in
     * the URL path. Any other status posts type=1 with the order ID in the list query parameter.
     * Both responses are decoded as a bitmap.
     */
    protected void requestChargeQRCode() {
        if(currentOrder==null){
            return;
        }
        // The spinner keeps turning until onNext or onError stops it.
        Animation animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_amin);
        iv_rotateImg.setVisibility(View.VISIBLE);
        iv_rotateImg.startAnimation(animRotate);
        Rx2ANRequest.PostRequestBuilder builder;

        String token = AppBase.getInstance().getAccount().getToken();
        if (currentOrder.getStatus() == 0) {
            builder = Rx2AndroidNetworking.post(Constants.BASE_URL_PATROL() + "/app/urge/payer/generateRQ/" + currentOrder.getLicencePlate() + "/" + currentOrder.getLicenceplatecolor() + "/" + currentOrder.getCarType())
                    .addHeaders("Authorization", token);
        } else {
            builder = Rx2AndroidNetworking.post(Constants.BASE_URL_PATROL() + "/app/appPay/QRCodePayment")
                    .addHeaders("Authorization", token);
            builder.addBodyParameter("type", "1");
            builder.addQueryParameter("list", currentOrder.getOrderID());
        }

        // The network call runs on the IO scheduler and the callbacks run on the main thread,
        // which they need because they change views.
        builder.build()
                .getBitmapObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        chargeQRDisposable = d;
                    }

                    @Override
                    public void onNext(Bitmap response) {
                        iv_rotateImg.clearAnimation();
                        iv_rotateImg.setVisibility(View.GONE);
                        // A null bitmap is treated like a failure and offers the refresh button
                        // for a retry.
                        if (response == null) {
                            btn_refresh_qrcode.setVisibility(View.VISIBLE);
                        } else {
                            fareQRCode = response;
                            iv_fareQRCode.setImageBitmap(fareQRCode);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error only logs, stops the spinner and shows the refresh button;
                        // fareQRCode keeps its previous value.
                        Tools.print("xy", "charge onError + " + e.getLocalizedMessage());
                        iv_rotateImg.clearAnimation();
                        iv_rotateImg.setVisibility(View.GONE);
                        btn_refresh_qrcode.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        Tools.print("xy", "charge onComplete");
                    }
                });
    }


    /**
     * Reads the status again and maps codes 1, 2 and 3 to messages for out of paper, overheating
     * and busy. Any other value, 0 included, shows the generic printer error. An exception from
     * the read, including one from a null printer, is only logged, and no dialog is shown.
     */
    private void checkPrinterException(){
        String errorInfo="";
        try {
            int status = iprinter.getStatus();
            switch (status){
                case 1:
                    errorInfo="打印机缺纸";
                    break;
                case 2:
                    errorInfo="超温";
                    break;
                case 3:
                    errorInfo="打印机忙";
                    break;
                default:
                    errorInfo="打印机其他错误";
                    break;
            }
            Tools.showInfoDialog(getContext(),errorInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void requestPrintTicket() {
        // Also covers a null order and an unsuccessful QR request, because fareQRCode is only set
        // by a successful response.
        if (fareQRCode==null||fareQRCode.isRecycled()){
            Tools.showInfoDialog(getContext(),"请刷新收款二维码后再打印");
            return;
        }

        // Shown before the checks, so every early return below dismisses it first.
        LovelyProgressDialog pd = new LovelyProgressDialog(getContext());
        pd.setTopColorRes(R.color.colorAccent);
        pd.setMessage("打印中...");
        pd.create();
        pd.show();

        if (!deviceService.isConnected()) {
            pd.dismiss();
            Tools.showInfoDialog(getContext(),"请确认打印机是否正确链接！");
            return;
        }

        // Fetched again on each print, so a reconnect between prints is picked up.
        iprinter = DeviceService.getPrinter();
        try {
            int status = iprinter.getStatus();
            // Any nonzero status aborts and reports it. An exception while reading the status is
            // only logged, and printing goes ahead.
            if(status!=0){
                pd.dismiss();
                checkPrinterException();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // One Bundle is reused for every item, so keys carry over. For example, the height and
            // width of 200 set for the first picture stay in the bundle for all later text items.
            Bundle format = new Bundle();
            format.putString("font", "large");
            format.putString("align", "center");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, "路边停车缴费提示单");//打印标题

            iprinter.addText(format, "line");

            // Printed only for a nonzero status, which matches the order number's visibility on
            // screen.
            if (currentOrder.getStatus() != 0) {
                format.putString("font", "normal");
                format.putString("align", "left");
                format.putBoolean("linefeed", true);
                iprinter.addText(format, tv_orderNumber.getText().toString());
            }

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, tv_plateNumber.getText().toString());

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, tv_parkName.getText().toString());

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, tv_parkSpaceNumber.getText().toString());

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            // Printed even though updateView hides this view on screen.
            iprinter.addText(format, tv_startTime.getText().toString());

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, tv_workID.getText().toString());

            iprinter.addText(format, "line");

            format.putString("font", "normal");
            format.putString("align", "center");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, "缴费二维码");

            format.putString("align", "center");
            format.putInt("height", 200);
            format.putInt("width", 200);
            // The fetched payment QR is added at 200 by 200 under the centred caption.
            iprinter.addPicture(format, fareQRCode);// 中间位置打印二维码

            // Non-empty only when updateView found arrears, so the line is skipped for orders with
            // none.
            if (billInfoTV.getText().toString().length() > 0) {
                format.putString("font", "normal");
                format.putString("align", "left");
                format.putBoolean("linefeed", true);
                iprinter.addText(format, billInfoTV.getText().toString());
            }

            iprinter.addText(format, "line");

            format.putString("font", "normal");
            format.putString("align", "center");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, " 微信扫码关注，停车缴费更轻松");

            format.putString("align", "center");
            format.putInt("height", 200);
            format.putInt("width", 200);
            // pubQRCode is added without a null check, unlike its display in updateView.
            iprinter.addPicture(format, pubQRCode);// 中间位置打印二维码

            iprinter.addText(format, "line");

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, "温馨提示：");

            // The tips are printed in the small font. Their wording repeats the text built in
            // updateView, so a change must be made in both places.
            format.putString("font", "small");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, "1. 您的爱车已产生停车费（具体产生金额请登录“示例城区泊车”微信小程序，或关注“示例出行服务平台”公众号进行查询），" +
                    "30天内缴清，将不影响个人信用，感谢您的支持和配合。");

            format.putString("font", "small");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, "2. 路边泊位（停车场）停车费仅为资源占用费，不含车辆保管费，请妥善保管个人物品。");

            format.putString("font", "normal");
            // Five blank lines end the ticket, which feeds paper past the last tip.
            iprinter.addText(format, "\n");// 行间距调整
            iprinter.addText(format, "\n");
            iprinter.addText(format, "\n");
            iprinter.addText(format, "\n");
            iprinter.addText(format, "\n");

            // 开始打印
            iprinter.startPrinter(new AidlPrinterListener.Stub() {
                @Override
                public void onFinish() throws RemoteException {
                    pd.dismiss();
                    Tools.showInfoDialog(getContext(), "打印完成");
                }

                @Override
                public void onError(int arg0, String arg1) throws RemoteException {
                    pd.dismiss();
                    checkPrinterException();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            checkPrinterException();
        }
    }
}
