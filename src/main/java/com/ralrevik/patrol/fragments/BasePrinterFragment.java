package com.ralrevik.patrol.fragments;

import android.app.Fragment;
import android.widget.TextView;

public abstract class BasePrinterFragment extends Fragment {

    // 未缴费用 and 未缴笔数 of the slip.
    protected TextView billInfoTV;

    // 催缴记录上传到服务器
    protected abstract void reportUrgeOrder();

    // Called after each print tap: the urge for this car goes to the patrol server.
    protected void printActionToServer(String licencePlate, String plateColour, String carType) {
        reportUrgeOrder();
    }
}
