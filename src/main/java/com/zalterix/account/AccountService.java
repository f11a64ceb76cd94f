package com.zalterix.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account, as sign-in stored it in the SharedPreferences "account". Sign-in itself
 * is a service outside this project and is not rebuilt here: until something stores a user id,
 * the user id is null.
 */
public class AccountService {
    public static final String KEY_USER_ID = "userId";
    private final Context context;

    public AccountService(Context context) {
        this.context = context;
    }

    public SharedPreferences getPrefs() {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return getPrefs().getString(KEY_USER_ID, null);
    }
}
