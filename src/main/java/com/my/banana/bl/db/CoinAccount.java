package com.my.banana.bl.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The coin balance as last known on this device (set from the server's answers and debited
 * locally while a spend waits to be sent), with the charge state beside it.
 */
public class CoinAccount {

    private static CoinAccount instance;
    private final SharedPreferences preferences;

    private CoinAccount(Context context) {
        preferences = context.getSharedPreferences("coin_account", Context.MODE_PRIVATE);
    }

    public static synchronized CoinAccount getInstance(Context context) {
        if (instance == null) {
            instance = new CoinAccount(context.getApplicationContext());
        }
        return instance;
    }

    public int getCoinBalance() {
        return preferences.getInt("coin_balance", 0);
    }

    public void setCoinBalance(int coins) {
        preferences.edit().putInt("coin_balance", coins).apply();
    }

    public void setChargeState(int state) {
        preferences.edit().putInt("charge_state", state).apply();
    }
}
