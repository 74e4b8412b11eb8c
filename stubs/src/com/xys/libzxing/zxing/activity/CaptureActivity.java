// Stand-in for the libzxing camera scanner: answers RESULT_OK with the text in system property stub.scan.result (extra "result"), else RESULT_CANCELED.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = System.getProperty("stub.scan.result");
        if (text != null) setResult(RESULT_OK, new Intent().putExtra("result", text));
        else setResult(RESULT_CANCELED);
        finish();
    }
}
