package fsf.cuh.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
* 微信支付的类
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
