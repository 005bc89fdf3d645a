package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for lovely-dialog's progress dialog (not served here): a bar of the top colour over the message.
public class LovelyProgressDialog {

    private final Context context;
    private int topColorRes;
    private CharSequence message;
    private Dialog dialog;

    public LovelyProgressDialog(Context context) {
        this.context = context;
    }

    public LovelyProgressDialog setTopColorRes(int colorRes) {
        topColorRes = colorRes;
        return this;
    }

    public LovelyProgressDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public Dialog create() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView bar = new TextView(context);
        bar.setHeight(24);
        bar.setBackgroundColor(context.getColor(topColorRes));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(32, 32, 32, 32);
        layout.addView(bar);
        layout.addView(text);
        dialog = new Dialog(context);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Works only after create(), which is what builds the dialog here; lovely-dialog builds it in
     * its constructor, so show() works alone there.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
