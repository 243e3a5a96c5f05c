package com.calsanex.xcddsxt.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 添加微信回调
 */
public class WXEntryActivity extends WXCallbackActivity {
}
