// Stand-in for the app-local zxing scanner module (com.google.zxing.activity): no camera decoder, so it finishes with RESULT_CANCELED and no "result".
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
