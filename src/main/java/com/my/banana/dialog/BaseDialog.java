/*
 * Base dialog that applies the shared dialog style, hides the title bar, clears the decor
 * background and sends a pressed back key to an overridable hook.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;

import com.my.banana.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hook runs only on the down event. The super call still runs afterwards, so the
        // default back handling is kept after onBackKey.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onBackKey() {

    }
}
