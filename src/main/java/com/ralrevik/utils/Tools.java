/*
 * Static helpers for money text, debug logging and a message dialog whose only button closes it.
 */
package com.ralrevik.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;

public class Tools {

    // 分 to 元 with two decimals: 1250 gives "12.50".
    public static String getCostYuan(int fen) {
        // Scale 2 reads the int as hundredths with no rounding: 0 gives "0.00" and -5 gives
        // "-0.05".
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showInfoDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
