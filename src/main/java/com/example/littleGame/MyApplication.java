/*
 * Sets up process-wide services when the application starts: the file downloader, the ATSDK ad
 * SDK, TCAgent, Umeng analytics, share platforms and push, and finally a preload of the native
 * splash ad. Ad and Umeng keys come from UUtils.getRealCfgVal.
 */
package com.example.littleGame;

import androidx.multidex.MultiDexApplication;

import com.anythink.core.api.ATSDK;
import com.example.littleGame.ads.NativeSplashAdUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.UUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setupOnApplicationOnCreate(this);
        String topon_appid = UUtils.getRealCfgVal(this,"TopOn_appid");
        String topon_appkey = UUtils.getRealCfgVal(this,"TopOn_appKey");
        ATSDK.init(this, topon_appid, topon_appkey);
        ATSDK.setNetworkLogDebug(true);

        TCAgent.LOG_ON = true;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);

        // The channel comes from the CHANNEL meta value and goes to UMConfigure together with the
        // key and secret.
        String channel = UUtils.getMetaValue(this,"CHANNEL");
        String umengKey = UUtils.getRealCfgVal(this, "UM_KEY");
        String umengSecret = UUtils.getRealCfgVal(this, "UM_SECRET");
        UMConfigure.init(this, umengKey, channel,1, umengSecret);
        UMConfigure.setLogEnabled(true);
        // 自动采集页面统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWXFileProvider("androidx.core.content.FileProvider");
        PlatformConfig.setQQFileProvider("androidx.core.content.FileProvider");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        // A successful registration stores the push token in DataManager; failures are ignored.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                DataManager.getInstance().savePushToken(token);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        // The singleton gets the application context before loadAd, so the splash ad load begins
        // at process start, ahead of MiniGameLandscape calling showAd.
        NativeSplashAdUtil.getInstance().setContext(this);
        NativeSplashAdUtil.getInstance().loadAd();
    }
}
