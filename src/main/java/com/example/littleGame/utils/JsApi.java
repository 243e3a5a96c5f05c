/*
 * Exposes native functions to a WebView's JavaScript through the DSBridge library. Each
 * @JavascriptInterface method receives its arguments as a JSONObject in msg, then either returns a
 * value synchronously or answers through a CompletionHandler. File calls turn script paths into
 * device paths with GameUtil.parseRealPath and hand the work to FileInner or to task classes such
 * as ReadFile and Downloader. Game, login, payment and sharing calls forward to the hosting
 * activity in mContext or to the GameUtil and DataManager singletons. Those singletons carry the
 * state that later calls read, such as the app id, version code and game lists.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bytedance.applog.GameReportHelper;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.ui.ShowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {

    /**
     * Most methods cast this to BaseActivity, and downloadGameFile casts it to StartGameActivity,
     * so any other context makes those calls throw ClassCastException.
     */
    Context mContext;
    public JsApi(Context context){
        mContext = context;
        // Registers the context with the GameUtil singleton that most calls below go through.
        GameUtil.getInstance().setContext(context);
    }



    /**
     * Echo calls: the synchronous form returns its value directly, and the asynchronous ones
     * answer once through handler.complete.
     */
    @JavascriptInterface
    public String testSyn(Object msg) {
        return msg + "［syn call］";
    }



    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");
    }
    @JavascriptInterface
    public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn   called" + " [ asyn call]" );
    }

    public String testNever(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        return jsonObject.getString("msg") + "[ never call]";
    }


    /**
     * 调用 api 测试无参数的同步接口返回值
     * @param msg
     */
    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called" + " [ syn call]";
    }

    /**
     * 调用 api 测试返回进度的异步接口
     *
     */
    @JavascriptInterface
    public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
        // Ticks about once a second over 11 seconds, sending 10, 9, 8 and onward through
        // setProgressData, and complete(0) then ends the call.
        final CountDownTimer timer = new CountDownTimer(11000, 1000) {
            int i = 10;

            @Override
            public void onTick(long millisUntilFinished) {
                handler.setProgressData(i--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        };
        timer.start();

    }

    /**
     * 读文件
     */
    @JavascriptInterface
    public String readFileSync(Object msg) throws JSONException, IOException {
        // Blocks the calling thread until FileInner returns the content read with the fixed
        // encoding name "utf-8"; readFile below is the non-blocking form.
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("name");
        String realPath = GameUtil.getInstance().parseRealPath(filePath);
        return FileInner.ReadFile(realPath, "utf-8");
    }
    @JavascriptInterface
    public void readFile(Object msg, final CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("name");
        // The encoding key must be present, since getString throws JSONException on a missing key;
        // the ReadFile task does the read and completes the handler.
        String encode = jsonObject.getString("encoding");
        System.out.print(encode);
        String realPath = GameUtil.getInstance().parseRealPath(filePath);

        new ReadFile(handler).execute(realPath);

    }



    /**
     * 下载文件
     */
    @JavascriptInterface
    public void downloadFile(Object msg, final CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String urlPath = jsonObject.getString("url");
        String filePath = jsonObject.getString("path");
        if(filePath.equals("")){
            filePath = "wx://cache";
        }
        String realPath = GameUtil.getInstance().parseRealPath(filePath);
        // q is the first dot after the last slash, that is, inside the final name segment.
        int q = realPath.indexOf(".",realPath.lastIndexOf("/")+1);

        boolean isCache= true;
        // A dot that exists and is not the last character marks a file with an extension, which is
        // flagged as not cached and gets the app version appended: "a/b.png" with version 3
        // downloads from the URL plus "?v=3". "a/b" and "a/b." keep isCache true and the URL
        // unchanged.
        if(q!=-1&& q!=realPath.length()-1){
            isCache = false;
            urlPath = urlPath+"?v="+GameUtil.getInstance().getAppVersionCode();
        }
        Downloader.addLoadTask(realPath,urlPath,handler,isCache);

    }
    /**
     * Passes the raw msg to the loading view of StartGameActivity.
     */
    @JavascriptInterface
    public void downloadGameFile(Object msg) throws JSONException {
        ((StartGameActivity)mContext).showLoadingView(msg);
    }

    /**
     * 文件重命名
     * @param msg
     * @throws JSONException
     * @throws IOException
     */
    @JavascriptInterface
     public  void saveFile(Object msg,final CompletionHandler<String> handler) throws JSONException, IOException {
        JSONObject jsonObject = (JSONObject) msg;
        String srcName = jsonObject.getString("srcPath");
        String destName = jsonObject.getString("destPath");
        // Both script paths are resolved before the RenameFile task starts; the task receives the
        // handler.
        String srcPath = GameUtil.getInstance().parseRealPath(srcName);
        String destPath = GameUtil.getInstance().parseRealPath(destName);
        new RenameFile(handler).execute(srcPath,destPath);
     }

    @JavascriptInterface
    public  void copyFile(Object msg,final CompletionHandler<String> handler) throws JSONException, IOException {
        JSONObject jsonObject = (JSONObject) msg;
        String srcName = jsonObject.getString("srcPath");
        String destName = jsonObject.getString("destPath");
        String srcPath = GameUtil.getInstance().parseRealPath(srcName);
        String destPath = GameUtil.getInstance().parseRealPath(destName);
        new CopyFile(handler).execute(srcPath,destPath);
    }

    //判断文件是否存在
    @JavascriptInterface
    public boolean fileExists(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // The name is read as an int and resolved without parseRealPath, to
        // filesDir/users/<appId>/<number>; fileName 12 checks .../users/<appId>/12.
        int fileId = jsonObject.getInt("fileName");
        File appRootDir = mContext.getFilesDir();
        String uPath = appRootDir.  getPath()+"/users/"+GameUtil.getInstance().getAppId();
        return  FileInner.Exists(uPath+"/"+fileId);
    }

    @JavascriptInterface
    public void writeFile(Object msg, final CompletionHandler<Boolean> handler) throws JSONException, IOException {
        // path, data and encoding are all required keys; WriteFile does the work off this call,
        // while writeFileSync below writes on the caller's thread and returns FileInner's result.
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("path");
        String data = jsonObject.getString("data");
        String encoding = jsonObject.getString("encoding");
        String realPath = GameUtil.getInstance().parseRealPath(filePath);
        new WriteFile(handler).execute(realPath,data,encoding);
    }
    @JavascriptInterface
    public Boolean writeFileSync(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("path");
        String data = jsonObject.getString("data");
        String encoding = jsonObject.getString("encoding");
        String realPath = GameUtil.getInstance().parseRealPath(filePath);
        return FileInner.WriteFile(realPath,data,encoding);
    }
    @JavascriptInterface
    public void deleteFile(Object msg, final CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("name");
        new DeleteFile(handler).execute(filePath);

    }
    @JavascriptInterface
    public boolean makeDir(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("path");
        // Returns FileInner's boolean for the resolved path.
        return FileInner.MakeDir(GameUtil.getInstance().parseRealPath(filePath));
    }
    @JavascriptInterface
    public boolean exists(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("name");
        return FileInner.Exists(GameUtil.getInstance().parseRealPath(filePath));
    }

    @JavascriptInterface
    public void unzip(Object msg, final CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String srcName = jsonObject.getString("srcPath");
        String destName = jsonObject.getString("destPath");
        String srcPath = GameUtil.getInstance().parseRealPath(srcName);
        String destPath = GameUtil.getInstance().parseRealPath(destName);
        new Unzip(handler).execute(srcPath,destPath);
    }
    /**
     * Lets script see the device path that the other file calls would use for the same virtual
     * path.
     */
    @JavascriptInterface
    public String getRealPath(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String filePath = jsonObject.getString("path");
        return GameUtil.getInstance().parseRealPath(filePath);
    }
    @JavascriptInterface
    public void runMiniGame(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // Sets the new app id on GameUtil and runs the game directly, without the confirmation
        // dialog that navigateTo shows.
        String newAppid = jsonObject.getString("gameid");
        GameUtil.getInstance().setAppId(newAppid);
        GameUtil.getInstance().runGame();
    }
    @JavascriptInterface
    public boolean isGameExist(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String gameId = jsonObject.getString("gameid");
        // gamePath actually holds the installed version from GameUtil. If it is empty or differs
        // from DataManager's GameInfo version, the game's stored path is cleared and false is
        // returned. Only on a match does the presence of games/<id>/test.html under filesDir
        // decide the result.
        String gamePath = GameUtil.getInstance().getGameVersion(gameId);
        GameInfo info = DataManager.getInstance().getGameInfo(gameId);
        String gv = info.getVersion();
        if(gamePath==null || gamePath.length()==0 || !gamePath.equals(gv)){
            GameUtil.getInstance().clearGamePath(gameId);
            return  false;
        }
        File appRootDir = mContext.getFilesDir();
        String uPath = appRootDir.  getPath()+"/games/"+gameId+"/test.html";
        return FileInner.Exists(uPath);
    }


    @JavascriptInterface
    public void navigateTo(Object msg,final CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg ;
        // gameid and url are cast from get, so a missing key throws JSONException and a non-string
        // value throws ClassCastException; only path may be absent or null, and it defaults to "".
        final String appId = (String)jsonObject.get("gameid");
        String url = (String)jsonObject.get("url");
        String path = "";
        if(!jsonObject.isNull("path")) {
            path = (String) jsonObject.get("path");
        }
        String extraData = jsonObject.getString("extraData");
        String list = jsonObject.getString("list");
        // The list is stored in DataManager before the dialog appears, whichever button is then
        // pressed.
        List <GameInfo> games = JSONArray.parseArray(list,GameInfo.class);
        DataManager.getInstance().setGameList(games);
        ShowDialog sd = new ShowDialog();
        // Confirming sets the app id, records it in the game history, runs the game and completes
        // true; declining completes false.
        sd.show(mContext, "是否跳转到新的游戏", new ShowDialog.OnBottomClickListener() {
            @Override
            public void positive() {
                GameUtil.getInstance().setAppId(appId);
                GameUtil.getInstance().setGameHistory(appId);
                GameUtil.getInstance().runGame();
                handler.complete(true);
            }

            @Override
            public void negative() {
                handler.complete(false);
            }
        });

    }

    @JavascriptInterface
    public void quitApp(Object msg) {
        GameUtil.getInstance().quitApp();
    }


    @JavascriptInterface
    public void share(Object msg, final CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg ;
        // title, text and imgUrl are required strings, and the activity's share board receives the
        // handler.
        String title = (String)jsonObject.get("title");
        String text = (String)jsonObject.get("text");
        String imgUrl = (String)jsonObject.get("imgUrl");
        ((BaseActivity)mContext).openShareBoard(title, text, imgUrl,handler);
    }

    @JavascriptInterface
    public void getAuth(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg ;
        // platformId is unboxed from get. Values below 3, including negatives, go to getThirdAuth,
        // 4 goes to miLogin and 5 goes to huaweiLogin. Both 3 and anything above 5 fall to the
        // failure branch.
        int provider = (int)jsonObject.get("platformId");
        BaseActivity loginActivity = (BaseActivity) mContext;
        if(provider < 3) {
            loginActivity.getThirdAuth(provider, handler);
        }else if(provider==4){
           loginActivity.miLogin(handler);
        }else if(provider==5){
            loginActivity.huaweiLogin(handler);
        }
        else{
            // The failure branch records an unsuccessful "wechat" registration event and completes
            // with a JSON string holding status "fail" and an error message.
            GameReportHelper.onEventRegister("wechat",false);
            Map map = new HashMap();
            map.put("status","fail");
            map.put("msg","undefined login platfrom!!!");
            handler.complete(JSON.toJSONString(map));
        }
    }
    @JavascriptInterface
    public void logout(Object msg,CompletionHandler<String> handler) {
        BaseActivity loginActivity = (BaseActivity) mContext;
        loginActivity.logout();
        // complete() with no argument ends the call without a value after logout is requested.
        handler.complete();
    }
    @JavascriptInterface
    public String getCurPlatform(Object msg) {
        String channel = UUtils.getMetaValue(mContext, "CurrentChannel");
        return channel;
    }
    @JavascriptInterface
    public void oneClickLogin(Object msg,CompletionHandler<String> handler) throws JSONException {
        BaseActivity loginActivity = (BaseActivity) mContext;
        loginActivity.oneClickLogin(handler);
    }
    @JavascriptInterface
    public void miLogin(Object msg,CompletionHandler<String> handler) {
        BaseActivity loginActivity = (BaseActivity) mContext;
        loginActivity.miLogin(handler);
    }

    @JavascriptInterface
    public void miAutoLogin(Object msg,CompletionHandler<String> handler) {
        BaseActivity loginActivity = (BaseActivity) mContext;
        loginActivity.miAutoLogin(handler);
    }
    @JavascriptInterface
    public void xiaomiPay(Object msg,CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // order_info is handed to xiaomiPay as the raw string.
        String orderInfo = jsonObject.getString("order_info");
        BaseActivity loginActivity = (BaseActivity) mContext;
        loginActivity.xiaomiPay(orderInfo,handler);
    }








    @JavascriptInterface
    public String getPushToken(Object msg) {
        // The token is logged at error level under the tag PUSH before being returned.
        String pushToken = DataManager.getInstance().getPushToken();
        Log.e("PUSH", "getPushToken: "+pushToken );
        return pushToken;
    }




    @JavascriptInterface
    public void pay(Object msg,CompletionHandler<String> handler) throws JSONException {
        String channel = UUtils.getMetaValue(mContext, "CurrentChannel");
        JSONObject jsonObject = (JSONObject) msg ;
        String orderStr = jsonObject.getString("order_info");
        // order_info is itself a JSON string parsed into PayInfo. Type "1" sends only its inner
        // order_info to alipay, and any other type sends the whole PayInfo to wechatPay.
        PayInfo payInfo = JSON.parseObject(orderStr,PayInfo.class);
        if(payInfo.getType().equals("1")){
            BaseActivity payActivity = (BaseActivity) mContext;
            payActivity.alipay(payInfo.getOrder_info(),handler);
        } else{
            BaseActivity payActivity = (BaseActivity) mContext;
            payActivity.wechatPay(payInfo,handler);
        }
       // The reflective onOrderSubmit call runs after either payment branch has been started,
       // passing one double.
       ReflectionCallUtil.call("com.calsanex.ksmonitor.DataAnalysis", "onOrderSubmit", new Class[]{double.class}, 0.00001);
    }

    @JavascriptInterface
    public void openMall(Object msg) throws JSONException {
        LocalStorageHelp ls = LocalStorageHelp.getInstance(mContext, "100000", GameUtil.getInstance().getUserId());
        // Both values are Unix seconds from integer division, so 5,999 ms stores "5"; they are
        // written under the "100000" and user-id storage before the mall opens.
        ls.setItem("updateTime", String.valueOf(new Date().getTime() / 1000));
        ls.setItem("noticeTime", String.valueOf(new Date().getTime() / 1000));
        BaseActivity payActivity = (BaseActivity) mContext;
        payActivity.openCommonMall();
    }


    @JavascriptInterface
    public void backToGameActivity(Object msg)  throws JSONException {
        BaseActivity payActivity = (BaseActivity) mContext;
         payActivity.backToGameActivity();
    }

    @JavascriptInterface
    public void setNavigateList(Object msg)  throws JSONException {
        List<Map<String,String>> list = new ArrayList();
        JSONObject jsonObj = (JSONObject) msg ;
        org.json.JSONArray jsonArray = jsonObj.getJSONArray("datas");
        // Each "datas" element is re-serialized and parsed by fastjson into a map. The list is
        // then kept twice: as a JSON string in GameUtil and as objects in DataManager.
        for(int i = 0 ; i < jsonArray.length(); i ++){
            Map<String,String> map = (Map<String, String>) JSON.parse(jsonArray.get(i).toString());
            list.add(map);
        }
        GameUtil.getInstance().setNavigateList(JSON.toJSONString(list));
        DataManager.getInstance().setNavigateList(list);
    }
    @JavascriptInterface
    public void payResultNotification(Object msg)  throws JSONException {
        JSONObject jsonObj = (JSONObject) msg ;
        String type = jsonObj.getString("type");
        String name = jsonObj.getString("name");
        String id = jsonObj.getString("id");
        int count = jsonObj.getInt("count");
        String channel = jsonObj.getString("channel");
        Boolean status = jsonObj.getBoolean("status");
        int price = jsonObj.getInt("price");
        // price arrives as an integer and goes unchanged to onEventPurchase with currency "¥";
        // onPay gets it divided by 100.0, so 1999 becomes 19.99.
        GameReportHelper.onEventPurchase(type,name,id,count,channel,"¥",status,price);
        ReflectionCallUtil.call("com.calsanex.ksmonitor.DataAnalysis", "onPay", new Class[]{double.class}, price/100.0);
    }

    @JavascriptInterface
    public void updateAppVersionCode(Object msg) throws JSONException {
        JSONObject jsonObj = (JSONObject) msg;
        // This is the code that downloadFile appends as "?v=" to downloads with an extension.
        int vcode = jsonObj.getInt("version_code");
        GameUtil.getInstance().setAppVersionCode(vcode);
    }

    @JavascriptInterface
    public String getAppInfo(Object msg)  throws JSONException {
        // The result resembles {"appId":"...","appVersion":"1.0.0","isTest":false}; only appId
        // comes from the UUtils APP_ID lookup, and the other two are fixed.
        Map<String,Object> map= new HashMap<String, Object>();
        String appId = UUtils.getRealCfgVal(mContext, "APP_ID");
        map.put("appId",appId);
        map.put("appVersion","1.0.0");
        map.put("isTest", false);
        return JSON.toJSONString(map);
    }
    /**
     * Closes the hosting BaseActivity itself.
     */
    @JavascriptInterface
    public  void finishActivity(Object msg) throws JSONException {
            ((BaseActivity)mContext).finish();
    }

    @JavascriptInterface
    public String getUserDataPath(Object msg) {
        return "wx://user";
    }
}
