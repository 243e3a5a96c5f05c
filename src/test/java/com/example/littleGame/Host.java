package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run: Robolectric binds no services by itself, so the downloader's service is
 * handed over here; files are served from 127.0.0.1.
 */
public final class Host {
    private Host() {
    }

    /** Hands FileDownloader its service, as the Android host would when it binds it. */
    public static void bindDownloader() {
        FileDownloader.getImpl().pauseAll(); // a previous test's unfinished downloads would hold its threads
        Application app = RuntimeEnvironment.getApplication();
        Class<?> service = FileDownloadService.SeparateProcessService.class;
        IBinder binder = ((FileDownloadService) Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                .create().get()).onBind(new Intent(app, service));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** Serves each path's bytes on 127.0.0.1 (404 for any other path); the caller stops it. */
    public static HttpServer serve(final Map<String, byte[]> files) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Advances the main looper's clock until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Starts an intent in the task (its screens, bottom to top) as Android does: a screen of the intent's
     * class that is already there comes forward with onNewIntent when the intent asks for
     * FLAG_ACTIVITY_REORDER_TO_FRONT or the manifest makes it singleTask (which first ends the screens
     * above it); otherwise a new screen starts on top. Returns the screen that now runs.
     */
    public static ActivityController<? extends Activity> start(List<ActivityController<? extends Activity>> task, Intent intent)
            throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean reorder = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
        ActivityController<? extends Activity> top = task.get(task.size() - 1);
        for (ActivityController<? extends Activity> screen : task) { // the loop ends once the task changes
            if (screen.get().getClass().getName().equals(info.name) && (singleTask || reorder)) {
                if (screen != top) {
                    top.pause().stop();
                }
                while (singleTask && task.get(task.size() - 1) != screen) {
                    task.remove(task.size() - 1).destroy();
                }
                task.remove(screen);
                task.add(screen);
                return screen == top ? screen.newIntent(intent) : screen.newIntent(intent).restart().resume();
            }
        }
        top.pause();
        ActivityController<? extends Activity> started = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), intent).setup();
        top.stop();
        task.add(started);
        return started;
    }
}
