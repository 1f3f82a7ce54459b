package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the uni-app runtime's WeChat login callback. WeChat's sign-in service is not rebuilt
 * here: the answer that WeChat puts in the opening intent is only logged, and the page closes.
 */
public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXCallback", "login answer: " + getIntent().getExtras());
        finish();
    }
}
