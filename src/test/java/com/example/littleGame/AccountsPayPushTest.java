/*
 * Robolectric tests that start the app from its launcher intent and drive the home page and game
 * screens through the helper classes Bridge and Host. They check share, sign-in, payment, the mall
 * round trip and push handling by looking at bridge answers, started intents and log lines.
 * ShadowShareAction captures share calls. The share library's package is instrumented so this
 * shadow can replace its methods. Each test starts as a VIP user so splash ads are not shown.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.calsanex.txmeg.lib.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.service.UMPushTestActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import wendu.dsbridge.DWebView;

/** Issue 8: share, sign-in, pay, the mall trip and push, driven from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountsPayPushTest.ShadowShareAction.class, instrumentedPackages = "com.umeng.socialize")
public class AccountsPayPushTest {

    /** The share board stand-in shows no entries; this keeps its tap callback and what is shared, so a test can tap one. */
    @Implements(ShareAction.class)
    public static class ShadowShareAction {
        /**
         * These fields are static, so they keep their values from one test to the next; a test
         * reads them only after it has triggered a share.
         */
        static ShareBoardlistener board;
        static UMWeb shared;
        @RealObject
        ShareAction real;

        /**
         * Returning the real object lets the builder chain go on after the listener has been kept.
         */
        @Implementation
        protected ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
            board = listener;
            return real;
        }

        @Implementation
        protected ShareAction withMedia(UMWeb media) {
            shared = media;
            return real;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** A VIP user sees no splash ads, which these jobs do not need. */
    @Before
    public void vipUser() {
        // GameUtil is a singleton, so its context and VIP flag are set again before every test.
        GameUtil.getInstance().setContext(app);
        GameUtil.getInstance().setVip(true);
    }

    private ActivityController<StartGameActivity> home(Intent intent) {
        // setup takes the activity through create, start, resume and becoming visible, so the home
        // page's bridge is ready when this returns.
        return Robolectric.buildActivity(StartGameActivity.class, intent).setup();
    }

    private Intent launcher() {
        // The launcher intent starts the same screen a device home screen would start.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Installs a game's test.html and opens it as the home page does (runMiniGame). */
    private ActivityController<MiniGamePortrait> game(StartGameActivity home, String id) throws Exception {
        // Writes the entry file to files/games/<id>/test.html, asks the home page to run that
        // game, and builds the game screen from the intent the call started.
        File entry = new File(app.getFilesDir(), "games/" + id + "/test.html");
        entry.getParentFile().mkdirs();
        Files.write(entry.toPath(), "<html></html>".getBytes("UTF-8"));
        Bridge.call(home.dwebView, "runMiniGame", new JSONObject().put("gameid", id));
        return Robolectric.buildActivity(MiniGamePortrait.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Collects one tag's messages in log order; tests match exact strings against this list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, so the
        // named field must be declared there.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static String answer(DWebView page) throws Exception {
        // Returns the data field of the latest bridge callback on the page.
        return Bridge.lastCallback(page).getString("data");
    }

    @Test
    public void shareBoardDismissAnswersFalse_optionsSheetSharesBuiltInPairAndGameIcon() throws Exception {
        StartGameActivity home = home(launcher()).get();
        Bridge.callAsync(home.dwebView, "share", new JSONObject().put("title", "t").put("text", "x").put("imgUrl", "u"));
        // The share call answers false before any board entry has been tapped.
        assertEquals(false, Bridge.lastCallback(home.dwebView).get("data"));
        ShadowShareAction.board.onclick(null, SHARE_MEDIA.QQ);
        assertEquals("t", field(ShadowShareAction.shared, "title"));
        ((WebView) home.dwebView.getView()).evaluateJavascript("", null); // forget the answer
        // A second share, made after the earlier answer was cleared, must send its own title and
        // text rather than the first share's.
        Bridge.callAsync(home.dwebView, "share", new JSONObject().put("title", "t2").put("text", "x2").put("imgUrl", "u2"));
        ShadowShareAction.board.onclick(null, SHARE_MEDIA.QQ); // a second share sends its own content
        assertNull(Bridge.lastCallback(home.dwebView)); // the board closing on a pick is no answer
        assertEquals("t2", field(ShadowShareAction.shared, "title"));
        assertEquals("x2", field(ShadowShareAction.shared, "description"));

        // On a game screen, tapping share in the more-options sheet closes the sheet. The board
        // then shares one of two fixed descriptions, a title prefix matched to that description,
        // and the game's icon.
        BaseActivity game = game(home, "g81").get();
        game.findViewById(R.id.btn_game_panel_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_share).performClick();
        assertFalse(sheet.isShowing());
        ShadowShareAction.board.onclick(null, SHARE_MEDIA.WEIXIN); // the user taps WeChat on the board
        String title = (String) field(ShadowShareAction.shared, "title");
        String desc = (String) field(ShadowShareAction.shared, "description");
        String first = "独创互动启蒙教育，陪伴宝宝快乐成长";
        String second = "4亿家长的哄娃神器，你的好友都在玩！";
        // Either description may be chosen, so the test accepts both and ties the title prefix to
        // whichever one appeared.
        assertTrue(desc, desc.equals(first) || desc.equals(second));
        assertTrue(title, title.startsWith(desc.equals(first) ? "向你推荐" : "向你倾情推荐"));
        // The icon is checked through the url field of the shared media's thumb, which should
        // point to files/icons/<gameid>.png.
        assertEquals(new File(app.getFilesDir(), "icons/g81.png").getPath(),
                field(field(ShadowShareAction.shared, "thumb"), "url"));
    }

    @Test
    public void getAuthFailsPerPlatform_logoutRemovesThreeAuths_oneClickLoginFails() throws Exception {
        DWebView page = home(launcher()).get().dwebView;
        // Platforms 0, 1 and 2 fail with a bare status and each logs one platform lookup, the
        // first with null. Platforms 3 and 6 fail with a message instead.
        for (int platform : new int[]{0, 1, 2}) {
            Bridge.callAsync(page, "getAuth", new JSONObject().put("platformId", platform));
            assertEquals("{\"status\":\"fail\"}", answer(page));
        }
        assertEquals("[getPlatformInfo: null, getPlatformInfo: WEIXIN, getPlatformInfo: QQ]", logs("UMShareAPI").toString());
        for (int platform : new int[]{3, 6}) {
            Bridge.callAsync(page, "getAuth", new JSONObject().put("platformId", platform));
            JSONObject fail = new JSONObject(answer(page));
            assertEquals("fail", fail.getString("status"));
            assertTrue(fail.has("msg"));
        }
        Bridge.callAsync(page, "oneClickLogin", new JSONObject());
        assertEquals("{\"status\":\"fail\"}", answer(page));

        Bridge.callAsync(page, "logout", new JSONObject());
        // Idling the main looper lets logout work posted there run before its logs and callback
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("UMShareAPI").containsAll(Arrays.asList(
                "deleteOauth: SINA", "deleteOauth: QQ", "deleteOauth: WEIXIN")));
        JSONObject loggedOut = Bridge.lastCallback(page);
        assertTrue(loggedOut.getBoolean("complete"));
        // The logout answer must report completion without any success text.
        assertFalse(loggedOut.toString(), loggedOut.toString().contains("success"));
        assertFalse(logs("GameReportHelper").toString().contains("true")); // no sign-in succeeded
    }

    @Test
    public void payGoesToAlipayOrWeChat_payResultNotificationLogsPurchase() throws Exception {
        DWebView page = home(launcher()).get().dwebView;
        // A type 1 order answers asynchronously, so the test waits for a callback and then checks
        // the result status it reports.
        Bridge.callAsync(page, "pay", new JSONObject().put("order_info", "{\"type\":\"1\",\"order_info\":\"o=1\"}"));
        Host.await(() -> Bridge.lastCallback(page) != null);
        assertEquals("6001", new JSONObject(answer(page)).getString("resultStatus"));

        String wechat = "{\"type\":\"2\",\"order_info\":\"pages/pay?o=2\",\"appId\":\"wxa\",\"userName\":\"gh_1\"}";
        // The same type 2 order answers 0 before a package named com.tencent.mm is installed and 1
        // after. Once that package is present, the request is logged with its app id, user name
        // and path.
        Bridge.callAsync(page, "pay", new JSONObject().put("order_info", wechat));
        assertEquals("0", answer(page));
        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChatApp);
        Bridge.callAsync(page, "pay", new JSONObject().put("order_info", wechat));
        assertEquals("1", answer(page));
        assertTrue(logs("WXAPIFactory").contains("sendReq: appId=wxa userName=gh_1 path=pages/pay?o=2"));

        // Example: price 650 is logged unchanged in the purchase event and as 6.5 in the pay
        // event, which is the price divided by 100.
        Bridge.call(page, "payResultNotification", new JSONObject().put("type", "g1").put("name", "order1")
                .put("id", "alipay").put("count", 2).put("channel", "coins").put("status", true).put("price", 650));
        assertTrue(logs("GameReportHelper").contains("onEventPurchase: g1 order1 alipay 2 coins ¥ true 650"));
        assertTrue(logs("DataAnalysis").contains("onPay: 6.5"));
    }

    @Test
    public void mallTripOpensShopOnHomePageAndComesBackToTheGame() throws Exception {
        ActivityController<StartGameActivity> home = home(launcher());
        ActivityController<MiniGamePortrait> game = game(home.get(), "g84");
        // The home screen is paused and stopped so it sits behind the game, as it would before the
        // mall trip.
        home.pause().stop();
        // task works as a back stack, so Host.start can resolve a reorder-to-front intent to an
        // activity already in it.
        List<ActivityController<? extends Activity>> task = new ArrayList<>(Arrays.asList(home, game));
        // Epoch seconds; the stored times must fall within five seconds of this value.
        long now = System.currentTimeMillis() / 1000;

        Bridge.call((DWebView) game.get().findViewById(R.id.webview), "openMall", new JSONObject());
        Intent mall = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("formall", mall.getStringExtra("type"));
        assertTrue((mall.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertSame(home, Host.start(task, mall));
        assertTrue(Bridge.lastScript(home.get().dwebView).contains("\"goToShop\""));
        // Opening the mall stores updateTime and noticeTime in the home page's localStorage as
        // epoch seconds.
        for (String key : new String[]{"updateTime", "noticeTime"}) {
            String stored = Bridge.call(home.get().dwebView, "ls.getItem", new JSONObject().put("key", key)).getString("data");
            assertTrue(key + "=" + stored, Math.abs(Long.parseLong(stored) - now) <= 5);
        }

        Bridge.call(home.get().dwebView, "backToGameActivity", new JSONObject());
        Intent back = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MiniGamePortrait.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Before the game screen comes back, the current app id is the home page's 100000;
        // bringing the game to the front sets it back to g84.
        assertEquals("100000", GameUtil.getInstance().getAppId());
        assertSame(game, Host.start(task, back)); // the game screen that was being played, with its game
        assertEquals("g84", GameUtil.getInstance().getAppId());
    }

    @Test
    public void pushTokenIsAnswered_pushBodyOpensPage_deepLinkIsHandedOver() throws Exception {
        // The launch carries a deep link, which the home screen must pass on to the analytics
        // handler.
        Intent link = launcher().setData(Uri.parse("xcddsxt://open?page=songs"));
        List<ActivityController<? extends Activity>> task = new ArrayList<>(Arrays.asList(home(link)));
        StartGameActivity home = (StartGameActivity) task.get(0).get();
        String token = null;
        // Keeps the token from the last registration log line; substring(16) drops the
        // 16-character prefix "register: token ".
        for (String message : logs("PushAgent")) {
            token = message.startsWith("register: token ") ? message.substring(16) : token;
        }
        assertEquals(token, Bridge.call(home.dwebView, "getPushToken", new JSONObject()).getString("data"));
        assertTrue(logs("MobclickAgent").contains("handleUMLinkURI: xcddsxt://open?page=songs"));

        // The push body's extra.page names the page to open. The notice screen starts the app and
        // finishes itself, and the home page then runs navigateToPage with that page.
        Intent push = new Intent(app, UMPushTestActivity.class).putExtra("body", "{\"extra\":{\"page\":\"p\"}}");
        Activity notice = Robolectric.buildActivity(UMPushTestActivity.class, push).setup().get();
        Intent open = shadowOf(notice).getNextStartedActivity();
        assertTrue(notice.isFinishing());
        String script = Bridge.lastScript(((StartGameActivity) Host.start(task, open).get()).dwebView); // the app runs
        assertTrue(script, script.contains("\"navigateToPage\"") && script.contains("[\"p\"]"));
    }

    @Test
    public void pushBodyWithoutExtraOpensHomePageWithoutNavigating() throws Exception {
        // A body without an extra object still opens the home page but runs no navigate script.
        // String.valueOf covers the case where no script ran at all.
        Intent push = new Intent(app, UMPushTestActivity.class).putExtra("body", "{\"title\":\"hi\"}");
        Activity notice = Robolectric.buildActivity(UMPushTestActivity.class, push).setup().get();
        Intent open = shadowOf(notice).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), open.getComponent().getClassName());
        String script = Bridge.lastScript(home(open).get().dwebView);
        assertFalse(String.valueOf(script).contains("navigateToPage"));
    }
}
