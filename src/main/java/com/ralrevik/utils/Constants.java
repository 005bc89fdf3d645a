package com.ralrevik.utils;

import android.content.Context;

import com.ralrevik.AppBase;

public class Constants {

    // The patrol server's address: the "base_url_patrol" entry of the "settings" preferences.
    public static String BASE_URL_PATROL() {
        return AppBase.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("base_url_patrol", "https://patrol.example.com");
    }
}
