/*
 * Runs a full-screen loading overlay that is inflated into a caller-supplied ViewGroup; it is not
 * an Android Dialog. load() queues a package download whose progress updates the bar. A finished
 * download goes to downloadComplete, which unzips the package into the app's games folder and, on
 * success, starts the game, removes the overlay, clears the cache directory and saves the game
 * version. Callbacks can arrive off the UI thread, so progress updates and the game start are
 * posted with runOnUiThread. quit() hides the layer and empties the parent, which also ends the
 * effect-image fade loop.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.Unzip;
import com.calsanex.txmeg.lib.R;

import wendu.dsbridge.CompletionHandler;

public class LoadingDialog {
    private final String TAG = "LoadingDialog";
    private Activity mContext;
    private ViewGroup parent;
    private View mView;
    private AnimationDrawable animationDrawable;
    private ProgressBar mBar = null;
    private TextView tx = null;
    private ImageView img = null;

    private String gameid;
    private String url;
    private String path;

    /**
     * These two images are cycled by animation(); effectImageIndex starts at -1 so that the first
     * pre-increment selects index 0.
     */
    private int[] images = new int[]{R.drawable.icon_effect1, R.drawable.icon_effect2};
    private int effectImageIndex = -1;

    public LoadingDialog(Activity activity, ViewGroup group) {
        mContext = activity;
        // Because a root is passed, View.inflate attaches the layout to group and returns group
        // itself. The views below are therefore looked up through the activity, which finds them
        // only while group is part of the activity's window.
        mView = View.inflate(mContext, R.layout.loading_view_diakog, group);
        mView.setVisibility(View.VISIBLE);
        parent = group;
        initView();
    }

    private void initView() {
        img = mContext.findViewById(R.id.loading_img);
        mBar = mContext.findViewById(R.id.pb_main_download);
        tx = mContext.findViewById(R.id.loading_label);
        // The quit button is the user's way out of the overlay, which swallows every other touch.
        View bt = mContext.findViewById(R.id.btn_game_panel_quit);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        View mView = mContext.findViewById(R.id.lading_view);
        // 拦截触摸事件，不向下层传递
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A linear interpolator makes the rotation turn at a constant speed.
        Animation myAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        myAnimation.setInterpolator(lin);
        myAnimation.setFillAfter(false);
        myAnimation.setStartOffset(0);

        if (myAnimation != null) {
            View _img = mContext.findViewById(R.id.loading_img_effect);
            _img.startAnimation(myAnimation);
        }

        // Starts the self-repeating fade loop on the second effect image.
        animation();
    }

    /**
     * Each pass fades the image out over 800 ms. As soon as that fade starts, its listener swaps
     * in the next image and starts an 800 ms fade-in, which replaces the fade-out on the view.
     * When the fade-in ends, the method calls itself again, and the cycle repeats until the view
     * is gone.
     */
    private void animation() {
        final ImageView img = mContext.findViewById(R.id.loading_img_effect_ani);
        if (img == null) {
            return; // quit() has removed the overlay: the effect stops
        }
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f); // 从可见变为透明
        aa.setFillAfter(true);
        aa.setDuration(800); // 设置动画持续时间
        img.startAnimation(aa);
        // 设置动画监听事件
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // 动画开始
                if (effectImageIndex >= (images.length - 1)) {
                    effectImageIndex = -1;
                }
                img.setImageResource(images[++effectImageIndex]);
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f); // 从透明变为可见
                aa.setFillAfter(true);
                aa.setDuration(800);
                img.startAnimation(aa);
                // 设置动画监听事件
                aa.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // 动画开始
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // 动画重复
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // 动画重复
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // 动画结束
            }
        });
    }

    /**
     * 添加下载任务
     *
     * @param url
     * @param path
     */
    public void load(String url, String path, String gameid) {
        // gameid is kept because startMiniGame reads the field, not a parameter, when the unzip
        // succeeds.
        this.gameid = gameid;
        this.url = url;
        this.path = path;
        Downloader.addLoadTask(path, url, new CompletionHandler<Object>() {
            @Override
            public void complete(Object o) {
                // In this callback a non-null result means success: it is turned into a string
                // path and handed to the unzip step. A null result means the download failed, and
                // a statistics event is pushed in either case.
                if (null != o) {
                    DataStatistics.onPushData(mContext, "儿歌主进程", "下载游戏包完成");
                    downloadComplete(String.valueOf(o), gameid);
                } else {
                    DataStatistics.onPushData(mContext, "儿歌主进程", "下载游戏包失败");
                    loadFail();
                }

            }

            @Override
            public void setProgressData(Object o) {
                // The progress value is parsed through its string form and truncated: "45.7"
                // becomes 45. A non-numeric value throws NumberFormatException.
                String process = String.valueOf(o);
                float p = Float.parseFloat(process);
                updateLoadProgress((int) p);
            }

            @Override
            public void complete() {

            }
        }, true);
    }

    private void updateLoadProgress(final int progress) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once progress reaches 90, the label switches to a different string resource; it
                // is not switched back.
                mBar.setProgress(progress);
                if (progress >= 90) {
                    tx.setText(R.string.loadingbar_jieya);
                }
            }
        });
    }

    private void downloadComplete(String path, String gameId) {
        // The unzip callback uses the opposite convention from the download: a null result is
        // success, and a non-null result is the error text.
        CompletionHandler<Object> handler = new CompletionHandler<Object>() {

            @Override
            public void complete(Object o) {
                if (null != o) {
                    DataStatistics.onPushData(mContext, "儿歌主进程", "解压游戏包失败");
                    unZipFail(String.valueOf(o));
                } else {
                    // Order on success: start the game on the UI thread, remove the overlay,
                    // delete the caches directory, then save the version that DataManager reports
                    // for this game.
                    startMiniGame();
                    quit();
                    FileInner.DeleteFile(GameUtil.getInstance().getRealFilePath("caches"));
                    //保存游戏版本
                    String version = DataManager.getInstance().getVersion(gameId);
                    GameUtil.getInstance().setGameVersion(gameId, version);
                }
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(Object o) {

            }
        };

        DataStatistics.onPushData(mContext, "儿歌主进程", "解压游戏包");
        String srcPath = GameUtil.getInstance().parseRealPath("wx://cache/" + path);
        String dstPath = mContext.getFilesDir().getPath() + "/" + "games" + "/" + gameId + "/";
        GameUtil.getInstance().createDirs("games", gameId);
        new Unzip(handler).execute(srcPath, dstPath);
    }

    private void loadFail() {
        // A download failure only logs and shows a toast; it does not call quit, so the overlay
        // stays until the quit button is pressed.
        Log.e(TAG, "loadFail : ");
        Toast.makeText(mContext.getApplicationContext(), "广告加载失败", Toast.LENGTH_LONG).show();
    }

    private void unZipFail(String text) {
        Log.e(TAG, "unZipFail : " + text);
        // The overlay leaves the screen, and the user is told the game could not be installed.
        Toast.makeText(mContext.getApplicationContext(), "游戏解压失败", Toast.LENGTH_LONG).show();
        quit();
    }

    /**
     * Posted to the UI thread because it is reached from the unzip callback; it uses the gameid
     * stored by load().
     */
    private void startMiniGame() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameUtil gameUtil = GameUtil.getInstance();
                gameUtil.setAppId(gameid);
                gameUtil.runGame();
            }
        });
    }

    /**
     * Hides the loading layer and then removes every child of parent, not only this overlay; after
     * that the effect image can no longer be found, which ends the fade loop.
     */
    public void quit() {
        mContext.findViewById(R.id.loading_layer).setVisibility(View.INVISIBLE);
        parent.removeAllViews();
    }

}
