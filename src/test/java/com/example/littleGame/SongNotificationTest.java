/*
 * Drives MusicService through the home page's `se` bridge namespace and checks what it does: the
 * notification it posts, the receivers and service connections it holds, and the page scripts its
 * notification buttons send back. Before each test, StartGameActivity is opened from the launch
 * intent, two PNG covers of different widths are served on a local server and FileDownloader is
 * handed its service. Robolectric records started services without creating them, so
 * startService() builds MusicService by hand. se() and click() idle the main looper so that queued
 * work lands before assertions. The view helpers read the single posted notification by applying
 * its RemoteViews.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmeg.lib.R;
import com.example.littleGame.service.MusicService;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import wendu.dsbridge.DWebView;

/** Issue 7: the home page's `se` calls drive MusicService's notification, and its buttons drive the page. */
@RunWith(RobolectricTestRunner.class)
public class SongNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Destroyed in leave() unless a test has already destroyed it itself.
     */
    private ActivityController<StartGameActivity> home;
    private DWebView page;
    private HttpServer server;

    @Before
    public void openHome() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(StartGameActivity.class, launcher).setup();
        page = home.get().dwebView;
        Map<String, byte[]> covers = new HashMap<>();
        // The covers differ in width (7 and 9), so coverWidth() can tell which one the
        // notification shows.
        covers.put("/a.png", png(7, 5));
        covers.put("/b.png", png(9, 3));
        server = Host.serve(covers);
        // Needed before any SendSongsName call, since the cover is fetched through FileDownloader.
        Host.bindDownloader();
    }

    @After
    public void leave() {
        server.stop(0);
        // Some tests destroy home themselves; this check skips the teardown for those.
        if (!home.get().isDestroyed()) {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void startServiceStartsOnceAndPostsOneOngoingNotificationOpeningHome() throws Exception {
        Intent started = startService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // A repeat StartService while the service runs still answers 0, but it records no new
        // start and leaves a single bound connection.
        assertEquals(0, se("StartService", new JSONObject()));
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        Notification notification = notification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // contentIntent is a PendingIntent; its saved intent shows that tapping the notification
        // opens the home screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartGameActivity.class.getName(), tap.getComponent().getClassName());

        // Ending and starting again must record a fresh start and leave exactly one connection and
        // one MusicReceiver, not one for each start.
        se("EndService", new JSONObject());
        se("StartService", new JSONObject());
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size()); // the repeat replaced both
        assertEquals(1, registered(StartGameActivity.MusicReceiver.class));
        // Destroying home unbinds the service and unregisters its receiver, bringing both counts
        // to zero.
        home.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(0, registered(StartGameActivity.MusicReceiver.class));
    }

    @Test
    public void serviceRestartedByTheSystemPostsItsNotificationAndADestroyedOneUnregisters() {
        // Counted as a baseline, because the application may already hold receivers of its own.
        int receivers = registered(BroadcastReceiver.class);
        // Built without home, as when the system restarts the service by itself; onStartCommand is
        // called directly instead of through startCommand.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2); // a sticky restart has no intent
        assertEquals(1, notifications().size());
        // The started service registers exactly one receiver, and destroy() removes it again.
        assertEquals(receivers + 1, registered(BroadcastReceiver.class));
        service.destroy();
        assertEquals(receivers, registered(BroadcastReceiver.class));
    }

    @Test
    public void songNameSetsTitleAndDownloadedCoverAndTheLastSongWins() throws Exception {
        startService();
        // SendSongsName answers 0 and sets the title at once; the cover arrives later from the
        // download, so its width has to be awaited.
        assertEquals(0, song("Song A", "/a.png"));
        assertEquals("Song A", title());
        Host.await(() -> coverWidth() == 7);
        song("Song B", "/b.png");
        Host.await(() -> coverWidth() == 9);
        assertEquals("Song B", title());
        // Covers are downloaded to temp.jpg in the files directory, the same target whose download
        // status is polled below.
        assertTrue(new File(app.getFilesDir(), "temp.jpg").isFile());

        // Without a pic the call answers -1, and the title keeps the last accepted song's name.
        assertEquals(-1, se("SendSongsName", new JSONObject().put("name", "Song C")));
        assertEquals("Song B", title());

        // A cover that fails to download keeps the previous one (the failure is answered shortly
        // after the downloader reports it: give it that time).
        song("Song D", "/missing.png");
        String url = Host.url(server, "/missing.png");
        String path = new File(app.getFilesDir(), "temp.jpg").getPath();
        // Polls the downloader's status for this URL and target path until it reports error.
        Host.await(() -> FileDownloader.getImpl().getStatus(url, path) == FileDownloadStatus.error);
        // The await below returns only once the clock passes this mark, which is at least 300 ms
        // after the error was seen.
        long answered = System.currentTimeMillis() + 300;
        Host.await(() -> System.currentTimeMillis() > answered);
        // The new name shows even though its cover failed, and width 9 shows that the Song B cover
        // stayed.
        assertEquals("Song D", title());
        assertEquals(9, coverWidth());
    }

    @Test
    public void playStatusShowsPauseWhilePlayingAndPlayOtherwise() throws Exception {
        startService();
        se("SendPlayStatus", new JSONObject().put("state", true));
        // icon() compares the resource id the drawable was created from, so the button shows
        // R.drawable.pause while the state is true.
        assertEquals(R.drawable.pause, icon(R.id.notification_play));
        se("SendPlayStatus", new JSONObject().put("state", false));
        assertEquals(R.drawable.play_fill, icon(R.id.notification_play));
    }

    @Test
    public void notificationButtonsReachThePageAndSwitchingShowsUntilNextSong() throws Exception {
        startService();
        click(R.id.notification_play);
        // Each button makes the page run a script that names its handler; lastScript returns the
        // most recent one.
        assertTrue(Bridge.lastScript(page).contains("\"handler\":\"servicesPlayOrPause\""));
        // Play/pause leaves the title empty because no song name has been sent yet, whereas next
        // and previous put up the switching label until a SendSongsName call arrives.
        assertEquals("", title());
        click(R.id.notification_next);
        assertTrue(Bridge.lastScript(page).contains("\"handler\":\"servicesNext\""));
        assertEquals("切换中...", title());
        song("Song A", "/a.png");
        assertEquals("Song A", title());
        click(R.id.notification_previous);
        assertTrue(Bridge.lastScript(page).contains("\"handler\":\"servicesPre\""));
        assertEquals("切换中...", title());
        // The switching label replaces only the title: Song A's cover, still downloading, arrives
        // afterwards anyway.
        Host.await(() -> coverWidth() == 7);
    }

    @Test
    public void endServiceAndLeavingHomeClearTheNotification() throws Exception {
        startService();
        se("EndService", new JSONObject());
        // Idling runs whatever EndService queued on the main looper before the notification list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());

        startService();
        assertEquals(1, notifications().size());
        // Leaving home without any EndService call also removes the notification.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void backgroundPlayKeepsThePagePlayingWhenHomeIsPaused() {
        // Pausing home must not pause the web view, so playback on the page goes on in the
        // background.
        home.pause();
        assertFalse(Bridge.shadow(page).wasOnPauseCalled());
    }

    /** se.StartService, then creates the started service as the host would. */
    private Intent startService() throws Exception {
        assertEquals(0, se("StartService", new JSONObject()));
        // The start request is only recorded; the intent is taken and cleared so that later checks
        // see only new starts.
        Intent started = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        // create() followed by startCommand(flags 0, startId 1) gives the service the onCreate and
        // onStartCommand the system would run.
        Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        return started;
    }

    private int se(String method, JSONObject data) throws Exception {
        // Only the answer's code is kept, e.g. 0 for an accepted call and -1 for a rejected one.
        int code = Bridge.call(page, "se." + method, data).getInt("code");
        // Idling lets the main-thread work the call posted, such as notification updates, run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    private int song(String name, String cover) throws Exception {
        return se("SendSongsName", new JSONObject().put("name", name).put("pic", Host.url(server, cover)));
    }

    private void click(int id) {
        // Each click acts on a freshly applied copy of the notification's layout, then idles so
        // whatever the click posted is handled.
        views().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int registered(Class<? extends BroadcastReceiver> type) {
        // Counts registered receivers that are instances of the given type, so
        // BroadcastReceiver.class counts all of them.
        return (int) shadowOf(app).getRegisteredReceivers().stream().filter(r -> type.isInstance(r.getBroadcastReceiver())).count();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification() {
        List<Notification> all = notifications();
        // Insists on exactly one notification, so every helper built on this one checks that too.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private View views() {
        // Applies the notification's RemoteViews to a throwaway parent, so each call reflects the
        // notification most recently posted.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private String title() {
        return ((TextView) views().findViewById(R.id.notification_title)).getText().toString();
    }

    private int icon(int id) {
        Drawable drawable = ((ImageView) views().findViewById(id)).getDrawable();
        // getCreatedFromResId gives the drawable's source resource id, which is compared with
        // R.drawable constants.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int coverWidth() {
        Drawable drawable = ((ImageView) views().findViewById(R.id.notification_album)).getDrawable();
        // Expects the album drawable to be a BitmapDrawable; the bitmap's width identifies which
        // served PNG is shown.
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black RGB image of the given size; only its dimensions matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
