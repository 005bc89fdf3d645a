/*
 * Application subclass that makes itself reachable statically and carries the current account.
 * onCreate stores the instance, so getInstance() returns null until Android has created the
 * application; setAccount replaces the held account, null included.
 */
package com.ralrevik;

import android.app.Application;

import com.ralrevik.patrol.datamodel.AccountObject;

public class AppBase extends Application {

    private static AppBase instance;
    private AccountObject account;

    public static AppBase getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // The signed-in inspector, set by the sign-in screen.
    public AccountObject getAccount() {
        return account;
    }

    public void setAccount(AccountObject account) {
        this.account = account;
    }
}
