package fsf.cuh.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
* 微信登录的类
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
