package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the uni-app runtime's WeChat pay callback. WeChat's billing service is not rebuilt
 * here: whatever WeChat puts in the opening intent, the answer is unpaid (RESULT_CANCELED), and the
 * page closes.
 */
public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXPayCallback", "pay answer: " + getIntent().getExtras() + ", taken as unpaid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
