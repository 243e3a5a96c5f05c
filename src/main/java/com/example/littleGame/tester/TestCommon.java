package com.example.littleGame.tester;

import android.content.Context;
import android.os.Environment;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;

import com.example.littleGame.utils.Unzip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tester screen's games: the .zip packages in the folder "littleGame" on external storage,
 * each named <game id>.zip.
 */
public class TestCommon {
    private static final String ZIP_DIR = "littleGame";
    private static final String ZIP_SUFFIX = ".zip";

    private static TestCommon instance;
    private Context mContext;

    public static synchronized TestCommon getInstance() {
        if (null == instance) {
            instance = new TestCommon();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    private File getZipDir() {
        return new File(Environment.getExternalStorageDirectory(), ZIP_DIR);
    }

    /**
     * The file names of the packages, empty when the folder is missing.
     */
    public List<String> getZipList() {
        List<String> list = new ArrayList<>();
        File[] files = getZipDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(ZIP_SUFFIX)) {
                    list.add(file.getName());
                }
            }
        }
        return list;
    }

    /**
     * The game id of a package: its file name without ".zip".
     */
    public String getGameName(String zip) {
        if (zip.endsWith(ZIP_SUFFIX)) {
            return zip.substring(0, zip.length() - ZIP_SUFFIX.length());
        }
        return zip;
    }

    /**
     * Registers the game in DataManager, its id also serving as its name.
     */
    public void setGameData(String id) {
        DataManager dataManager = DataManager.getInstance();
        if (dataManager.getGameInfo(id) == null) {
            dataManager.getGameList().add(new GameInfo(id, id, "", "", ""));
        }
    }

    /**
     * Unpacks littleGame/<id>.zip into <filesDir>/games/<id>/.
     */
    public void unZip(String id) throws IOException {
        File src = new File(getZipDir(), id + ZIP_SUFFIX);
        File dst = new File(mContext.getFilesDir(), "games/" + id);
        dst.mkdirs();
        Unzip.unzip(src.getPath(), dst.getPath());
    }
}
