/*
 * Runs a music-player notification built from a RemoteViews layout. onStartCommand builds the
 * channel, builder and view, whose next, previous and play buttons send broadcasts with the
 * actions MAIN_UPDATE_UI plus "1", "2" and "3". The receiver registered in onCreate listens for
 * ACTION through ACTION4 from the rest of the app, edits the shared remoteView and reposts the
 * notification through updateNotification. Those handlers use remoteView, mBuilder and
 * notification, which exist only after onStartCommand has run, so player updates must be broadcast
 * after the service is started.
 */
package com.example.littleGame.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.example.littleGame.StartGameActivity;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.calsanex.txmeg.lib.R;

import wendu.dsbridge.CompletionHandler;

/**
 * 通知栏播放服务
 */

public class MusicService extends Service {
    /**
     * These codes travel as int extras: KEY_USR_ACTION on incoming ACTION broadcasts and
     * UPDATE_ACTION on the button broadcasts.
     */
    public static final int ACTION_PRE = 0;
    public static final int ACTION_PLAY_PAUSE = 1;
    public static final int ACTION_NEXT = 2;
    public static String ACTION="to_service" ;
    public static String ACTION2="to_service2" ;
    public static String ACTION3="to_service3" ;
    public static String ACTION4="to_service4" ;
    public static String MAIN_UPDATE_UI="index_activity_ui";
    public static String KEY_SONG_NAME="key_song_name";
    public static String KEY_COVER_URL="key_cover_url";
    public static String KEY_PLAY_STATE="key_play_state";
    public static String KEY_USR_ACTION="key_usr_action";
    public static String UPDATE_ACTION="update_action";

    /**
     * 创建通知栏的时候需要给设置一个channelId
     */
    private String notificationChannelId="playMusic";
    /**
     * Every post uses this id, so each notify replaces the one shown notification instead of
     * adding another.
     */
    private int notifyId = 1;
    private Notification notification;
    /**
     * 通知栏消息构建器
     */
    NotificationCompat.Builder mBuilder;

    /**
     * 是一个自定义view，用于状态栏自定义视图
     */
    private RemoteViews remoteView;
    private Context context;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION marks a track change in progress: the pressed button gets its alternate icon
            // and the title shows a switching message until ACTION2 arrives.
            if (ACTION.equals(action)) {
                // A missing extra falls back to ACTION_PRE.
                int operation = intent.getIntExtra(KEY_USR_ACTION, ACTION_PRE);
                switch (operation) {
                    case ACTION_NEXT:
                        remoteView.setImageViewResource(R.id.notification_next, R.drawable.next_1);
                        break;
                    case ACTION_PRE:
                        remoteView.setImageViewResource(R.id.notification_previous, R.drawable.previous_1);
                        break;
                    // Play/pause changes only the title here; its icon is set by ACTION3.
                    case ACTION_PLAY_PAUSE:
                        break;
                }
                remoteView.setTextViewText(R.id.notification_title, "切换中...");
                updateNotification();
            } else if (ACTION2.equals(action)) {
                String songName = intent.getStringExtra(KEY_SONG_NAME);
                String coverUrl = intent.getStringExtra(KEY_COVER_URL);
                remoteView.setImageViewResource(R.id.notification_previous, R.drawable.previous);
                remoteView.setImageViewResource(R.id.notification_next, R.drawable.next);
                remoteView.setTextViewText(R.id.notification_title, songName);
                updateCover(coverUrl);
                updateNotification();
            } else if (ACTION3.equals(action)) {
                // Without the extra the state counts as playing, so the pause icon is shown.
                boolean playState = intent.getBooleanExtra(KEY_PLAY_STATE, true);
                int resId = playState ? R.drawable.pause : R.drawable.play_fill;
                remoteView.setImageViewResource(R.id.notification_play, resId);
                updateNotification();
            }else if(ACTION4.equals(action)){
                NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only notifyId; the
                // receiver stays registered, so a later ACTION to ACTION3 broadcast posts the
                // player again.
                notificationManager.cancelAll();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        intentFilter.addAction(ACTION2);
        intentFilter.addAction(ACTION3);
        intentFilter.addAction(ACTION4);
        // Registered here and unregistered in onDestroy, so updates are heard only while the
        // service exists.
        registerReceiver(receiver, intentFilter);


    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Each start rebuilds the builder and view from scratch, so any title, icons or cover set
        // earlier are dropped until the next broadcasts.
        initNotificationBar();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initNotificationBar() {
        //适配android 8.0以上

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Minimum importance keeps the player quiet; creating a channel whose id already
            // exists does not add a second channel.
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "通知栏播放", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription("notification description");
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
        mBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        Log.d("通知栏播放页init", "updateNotification: 更新状态栏歌曲新息");
        remoteView = new RemoteViews(getPackageName(), R.layout.notification);
        Intent intentNext = new Intent(MAIN_UPDATE_UI+"1");
        intentNext.putExtra(UPDATE_ACTION, ACTION_NEXT);
        // All three broadcasts share request code 0 but differ in action, so Android keeps three
        // separate PendingIntents; with equal actions FLAG_UPDATE_CURRENT would merge them and
        // every button would carry the last extra.
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.notification_next, pendingIntentNext);
        Intent intentPre = new Intent(MAIN_UPDATE_UI+"2");
        intentPre.putExtra(UPDATE_ACTION, ACTION_PRE);
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(this, 0, intentPre, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.notification_previous, pendingIntentPre);
        Intent intentPlay = new Intent(MAIN_UPDATE_UI+"3");
        intentPlay.putExtra(UPDATE_ACTION, ACTION_PLAY_PAUSE);
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.notification_play, pendingIntentPlay);
        /**
         * 设置Notification的加载属性
         * 设置时间
         * 设置消息栏加载的布局
         * 状态栏的图标
         * 状态栏上文字的标题
         */

        mBuilder.setWhen(System.currentTimeMillis())// 控制通知顺序
                .setContentTitle("兔小萌儿歌")
                .setContent(remoteView)
                .setSmallIcon(R.drawable.icon_music)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_music));
        /**
         * 包装成Notification
         * flags 设为 Notification.FLAG_ONGOING_EVENT，通知常驻通知栏
         */
        notification = mBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        /**
         * 启动事件的时候加载到状态栏
         */
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifyId, notification);
        // Posts again at once through updateNotification, which attaches the tap action that opens
        // StartGameActivity.
        updateNotification();
    }

    private void updateNotification() {
        Log.d("通知栏播放页updata", "updateNotification: 更新状态栏歌曲新息");
        /**
         * 设置通知栏要跳转的页面
         */
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, StartGameActivity.class);
        // NEW_TASK is required to start an activity from a service context; with the launcher
        // action and category, a tap brings the app's task forward as a launcher tap would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);
        notification.contentView = remoteView;
        // Each rebuild yields a new notification object reposted under notifyId, so the ongoing
        // flag has to be set again on it.
        notification = mBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifyId, notification);
    }

    public void updateCover(String url) {
        // Every cover reuses the single file temp.jpg in the app's files directory, deleted before
        // each download.
        String path = context.getFilesDir().getPath() + "/temp.jpg";
        FileInner.DeleteFile(path);
        Downloader.load(path, url, new CompletionHandler<String>() {
            @Override
            public void complete(String msg) {
                // Only a completion message equal to the file name triggers decoding; any other
                // message leaves the previous album image in place, and decode errors are printed
                // without touching the notification.
                if ("temp.jpg".equals(msg)) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        remoteView.setImageViewBitmap(R.id.notification_album, bitmap);
                        updateNotification();
                    } catch (Exception e) {
                        System.out.print(e);
                    }
                }
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String s) {

            }
        }, false);
    }
}
