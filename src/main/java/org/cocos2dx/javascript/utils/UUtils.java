/*
 * Static helpers linking the Android side to the Cocos JS layer. They read device, network and
 * manifest meta-data values, build JSON with fastjson, open apps or store pages, copy text to the
 * clipboard and save images. Results for JS are sent with Cocos2dxJavascriptJavaBridge.evalString,
 * mostly posted through runOnGLThread. The static app field is set by checkWechatIsInstall,
 * goToMarket and notificationLoadScene. sendHWPushToken and sendNavigateData use it, so one of
 * those setters must have run first.
 */
package org.cocos2dx.javascript.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.littleGame.utils.GetDeviceId;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.model.NavigateData;
import org.cocos2dx.javascript.model.User;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UUtils {
    private static final String TAG = "UUtils";
    /**
     * Activity used to post JS calls onto the GL thread; it stays null until one of the methods
     * that store it runs.
     */
    private static AppActivity app;

    /**
     * Parallel arrays indexed by the numeric path given to goToMarket. For example, path "1" picks
     * entry 1 of both arrays; index 0 is empty.
     */
    public interface NavigateToConfig {
        // 应用市场包名
        String[] packgeNames = {"", "com.tencent.android.qqdownloader", "cn.goapk.market",};
        // 应用市场跳转页面的类名
        String[] classNames = {"", "com.tencent.pangu.link.LinkProxyActivity", "com.anzhi.market.ui.AnzhiUriHandlerActivity", };

    }

    // 获取ANDROID信息
    public static String get_android_info(Context context, int appChannelName) {
        // Channel value 1 leaves openid empty; any other value uses the device id. The other
        // fields come from manifest meta-data, Build and the helpers below, and the whole User is
        // returned as a JSON string.
        User user = new User();
        // 用户ID
        String userId = GetDeviceId.getDeviceId(context);
        if (appChannelName == 1) {
            user.setOpenid("");
        } else {
            user.setOpenid(userId);
        }
        //手机渠道
        user.setChannel(UUtils.getMetaValue(context, "CHANNEL"));
        //APPID
        user.setApp_id(UUtils.getMetaValue(context, "APP_ID"));
        //IDFA
        user.setIdfa("");
        //MAC
        user.setMac(getMacAddress());
        //设备sdk版本
        user.setSdkver(Build.VERSION.SDK);
        //设备版本
        user.setOsver(Build.VERSION.RELEASE);
        //型号
        user.setModel(Build.MODEL);
        //品牌
        user.setBrand(Build.BRAND);
        //网络状态
        user.setNet(getNetworkType(context));
        String jsonString = JSON.toJSONString(user);
        Log.e(TAG, "get_android_info" + jsonString);
        return jsonString;
    }
    /**
     * 获取网络类型
     *
     * @param context
     * @return NONE、WIFI、4G、3G、2G 或 NO DISPLAY
     */
    public static String getNetworkType(Context context) {
        // Stays "NONE" when there is no active network or its type is neither Wi-Fi nor mobile.
        String netType = "NONE";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming only matters for LTE, EVDO_0 and CDMA. For example, LTE while roaming fails
            // every branch and yields "NO DISPLAY", while UMTS, HSDPA, GPRS and EDGE ignore
            // roaming.
            boolean isNetworkRoaming = mTelephony.isNetworkRoaming(); // 判断是否是国际漫游
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !isNetworkRoaming) {
                netType = "4G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !isNetworkRoaming)) {
                netType = "3G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || (nSubType == TelephonyManager.NETWORK_TYPE_CDMA && !isNetworkRoaming)) {
                netType = "2G";
            } else {
                netType = "NO DISPLAY";
            }
        }
        return netType;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress() {
        try {
            // Only the wlan0 interface is used. A null hardware address gives "", while no wlan0
            // or any exception gives "02:00:00:00:00:00".
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints a negative byte as unsigned, so -86 becomes "AA". Bytes 0x12,
                    // 0xAB build "12:AB:", and the trailing colon is then dropped.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }


    public static String getMetaValue(Context context, String metaKey) {
        System.out.println("println getMetaValue name:" + metaKey);
        String apiKey = null;
        try {
            // An Integer value comes back as its decimal string and a String as it is. Any other
            // type, a missing key or NameNotFoundException gives null.
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(metaKey);
            if (value instanceof Integer) {
                apiKey = String.valueOf(((Integer) value).longValue());
                System.out.println("println getMetaValue value:" + apiKey);
                return apiKey;
            }
            if (value instanceof String) {
                apiKey = String.valueOf(value);
                System.out.println("println getMetaValue value:" + apiKey);
                return apiKey;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * 打印
     *
     * @param msg
     */
    public static void log(String msg) {
        // Null or empty messages print nothing.
        if (msg == null || msg.isEmpty()) {
            return;
        }
        System.out.println("println " + msg);
    }

    /**
     * 打印
     *
     * @param msg
     * @param object
     */
    public static void log(String msg, Object object) {
        // A null object suppresses the whole line, message included.
        if (object == null) {
            return;
        }
        System.out.println("println " + msg + ":" + JSON.toJSONString(object));
    }

    /**
     * 打印
     *
     * @param msg
     * @param o1
     * @param o2
     */
    public static void log(String msg, Object o1, Object o2) {
        // Nothing is printed unless both objects are non-null.
        if (o1 == null || o2 == null) {
            return;
        }

        System.out.println("println " + msg + ":" + JSON.toJSONString(o1) + ";;;" + JSON.toJSONString(o2));
    }


    /**
     * Cached after the first getRealCfgVal call, so the meta-data flag is read once per process.
     */
    private static String is_TopOn_test;

    /**
     * 获取正确的cfg值,进行区分测试环境
     *
     * @param appCtx
     * @param cfgName
     * @param defVal
     * @return
     */
    public static String getRealCfgVal(Context appCtx, String cfgName, String defVal) {
        if (is_TopOn_test == null) {
            is_TopOn_test = UUtils.getMetaValue(appCtx, "is_TopOn_test");
        }
        // A flag of "1" switches to the test key. For example, "ad_id" becomes "ad_id_test". An
        // empty value is replaced by defVal, while a null value is returned as null.
        String cfgNameReal = (is_TopOn_test.equals("1") ? "_test" : "");
        cfgName += cfgNameReal;
        String value = UUtils.getMetaValue(appCtx, cfgName);
        if ("".equals(value)) {
            value = defVal;
        }
        return value;
    }

    public static String getRealCfgVal(Context appCtx, String cfgName) {

        return getRealCfgVal(appCtx, cfgName, "");
    }

    //判断是否安装APP
    public static boolean isInstallApp(Context context, String pageName) {
        // Linear scan of every installed package, with an exact name match.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(pageName))
                return true;
        }
        return false;
    }

    public static boolean checkWechatIsInstall(Context context) {
        // Also stores the activity for later GL-thread posts. When the package is missing, the JS
        // pay-result hook gets resultStatus "2000" and the method returns false.
        app = (AppActivity) context;
        boolean result = true;
        if (!isInstallApp(context, "com.tencent.mm")) {
            Map m = new HashMap();
            m.put("resultStatus", "2000");
            m.put("memo", "未安装微信。");
            String result_str = JSON.toJSONString(m);
            UUtils.sendPayResult(app, result_str);
            result = false;
        }
        return result;
    }

    public static void sendPayResult(final AppActivity mActivity, final String msg) {
        // JS must run on the GL thread. msg is pasted in as the call's argument, so it has to be a
        // valid JS expression such as a JSON string.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("_PF.android_pay_result(" + msg + ");");
            }
        });
    }

    public static void goToMarket(AppActivity app, final String packageName, String path, String extraData) {
        UUtils.app = app;
        // An installed package is launched directly and reported with type 2. Otherwise its store
        // page opens and the attempt is reported with type 1.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            sendNavigateData(packageName, path, extraData, 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            app.startActivity(intent);
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (!path.equals("") && !path.equals("0")) {
            // The path is used as an index into both store arrays, and a specific store activity
            // is chosen only when that store's package is installed.
            String packgeName = NavigateToConfig.packgeNames[Integer.parseInt(path)];
            String className = NavigateToConfig.classNames[Integer.parseInt(path)];
            if ((packgeName != null || className != null) && isInstallApp(app, packgeName)) {
                goToMarket.setClassName(packgeName, className);
            }
        }

        try {
            // The report is queued before startActivity, so JS hears of the attempt even when no
            // activity handles the intent.
            sendNavigateData(packageName, path, extraData, 1);
            app.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendHWPushToken(final String token) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The token is carried in the appId field of a NavigateData object.
                NavigateData navigateData = new NavigateData();
                navigateData.setAppId(token);
                String jsonString = JSON.toJSONString(navigateData);
                Cocos2dxJavascriptJavaBridge.evalString("_PF.android_save_hwpush_token(" + jsonString + ");");
            }
        });
    }

    private static void sendNavigateData(final String packageName, final String targetId, final String extraData, final int type) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Type 2 means the app was launched and type 1 means its store page was opened, as
                // set by goToMarket.
                NavigateData navigateData = new NavigateData();
                navigateData.setAppId(packageName);
                navigateData.setPath(targetId);
                navigateData.setExtraData(extraData);
                navigateData.setNavigateType(type);
                String jsonString = JSON.toJSONString(navigateData);
                Log.e(TAG, "sendNavigateData  " + jsonString);
                Cocos2dxJavascriptJavaBridge.evalString("_PF.navigateClick(" + jsonString + ");");
            }
        });
    }

    // 设置粘贴板
    public static void setPtimatyClip(Context context, String str) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Sets the text as the primary clip under a fixed label.
        ClipData mClipData = ClipData.newPlainText("Label", str);
        cm.setPrimaryClip(mClipData);
    }

    // 保存相册
    public static int saveAlbum(Context context, String url) {
        try {
            // url is read as a local file path. Returns 1 when the saved PNG compressed
            // successfully, and 0 on a failed save or an IOException.
            FileInputStream fis = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            if (saveImageToGallery(context, bitmap)) {
                return 1;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 60 has no effect.
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
            fos.close();
            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // The media-scan broadcast is sent even when compress returned false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                return true;
            }
            return false;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void notificationLogoShowOver() {
        // Evaluates the JS hook directly on the calling thread, without posting to the GL thread.
        Cocos2dxJavascriptJavaBridge.evalString("_PF.notification_logo_over()");
    }

    public static void notificationLoadScene(Context context) {
        // Stores the activity used by the helpers that post to the GL thread.
        app = (AppActivity) context;
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
