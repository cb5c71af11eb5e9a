// Stand-in for lib_zxing (not served): the camera scanner. There is no camera here, so it
// finishes at once: with RESULT_CANCELED, or, when its intent carries EXTRA_SCAN_TEXT, with
// RESULT_OK and that text as a successful scan (extras CodeUtils.RESULT_TYPE / RESULT_STRING).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String EXTRA_SCAN_TEXT = "standin_scan_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            data.putExtra(CodeUtils.RESULT_STRING, text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
