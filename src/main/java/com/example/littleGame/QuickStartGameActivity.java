/*
 * Lists bundled game packages and launches one of them for testing, using the GameUtil and
 * TestCommon singletons as shared state. onCreate requests storage and phone-state permissions,
 * fills the list from TestCommon's zip list, and points GameUtil at fixed app and user ids.
 * Tapping an entry runs StartGame, which re-points GameUtil at that game, unpacks it when it is
 * not yet present and runs it. Two checkboxes mirror GameUtil's VIP flags and write them back, and
 * AppLog is told of each pause and resume.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bytedance.applog.AppLog;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.tester.TestCommon;
import com.calsanex.txmeg.lib.R;

public class QuickStartGameActivity extends Activity {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together by verifyStoragePermissions, under request
     * code REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    final String appId = "100000";
    final String userId = "100000";
    private ListItemAdapter adapter;
    private Button btn_start_game, btn_clear_game;
    private ListView listView;
    private CheckBox vip, educationVip;


    private boolean isClearLocalStorge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyStoragePermissions(this);
        setContentView(R.layout.activity_quick);
        btn_start_game = this.findViewById(R.id.btn_start_game);
        btn_clear_game = this.findViewById(R.id.btn_clear_cache);
        vip = this.findViewById(R.id.checkbox_vip);
        educationVip = this.findViewById(R.id.checkbox_education_vip);
        String[] mStringArray = new String[]{Manifest.permission.READ_PHONE_STATE,};
        ActivityCompat.requestPermissions(this, mStringArray, 0x9996);
        // Rebuilds the adapter, so each tap rereads the list from TestCommon.
        btn_start_game.setOnClickListener(v -> {
            updateAdapter();
        });
        btn_clear_game.setOnClickListener(v -> {
            GameUtil.getInstance().initGame(this);
            GameUtil.getInstance().clearDir();

        });
        // TestCommon must be initialised and listView found before updateAdapter runs, because it
        // reads the zip list and sets the adapter on listView.
        TestCommon.getInstance().init(this);
        listView = findViewById(R.id.listview);
        updateAdapter();
        // Ids are set before initGame, the same order StartGame uses; StartGame later overwrites
        // the app id with a game id.
        GameUtil.getInstance().setUserId(userId);
        GameUtil.getInstance().setAppId(appId);
        GameUtil.getInstance().initGame(this);
        // Each box starts from GameUtil's stored flag, and every click writes the new checked
        // state back.
        vip.setChecked(GameUtil.getInstance().getIsVip());
        educationVip.setChecked(GameUtil.getInstance().getIsEducationVip());
        vip.setOnClickListener(v -> {
            GameUtil.getInstance().setVip(vip.isChecked());
        });
        educationVip.setOnClickListener(v -> {
            GameUtil.getInstance().setEducationVip(educationVip.isChecked());
        });
        isClearLocalStorge = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.onResume(this);
    }

    private void StartGame(String game) {
        try {
            // Maps the tapped list entry to a game id, which becomes GameUtil's app id for this
            // launch.
            String gameid = TestCommon.getInstance().getGameName(game);
            GameUtil.getInstance().setAppId(gameid);
            GameUtil.getInstance().setUserId(userId);
            GameUtil.getInstance().initGame(this);
            TestCommon.getInstance().setGameData(gameid);
            // A game that isn't present yet is unpacked from its zip first; both branches then run
            // it.
            if (!GameUtil.getInstance().isGameExist()) {
                TestCommon.getInstance().unZip(gameid);
                GameUtil.getInstance().runGameTest();
            } else {
                GameUtil.getInstance().runGameTest();
            }
        } catch (Exception e) {
            // Any failure along the way is shown as a short toast with the exception message
            // instead of propagating.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    public void updateAdapter() {
        // A new adapter is made on each call, so the list reflects TestCommon's zip list at that
        // moment.
        adapter = new ListItemAdapter(TestCommon.getInstance().getZipList(), this);
        adapter.setOnInnerItemOnClickListener(new ListItemAdapter.InnerItemOnclickListener() {
            @Override
            public void itemClick(String game) {
                StartGame(game);
            }
        });
        listView.setAdapter(adapter);
    }

    public static void verifyStoragePermissions(Activity activity) {
        try {
            // Only the write permission is checked; if it is missing, both read and write are
            // requested, and any exception is printed rather than thrown.
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
