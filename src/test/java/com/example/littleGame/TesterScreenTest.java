/*
 * Checks QuickStartGameActivity against packages placed in littleGame/ on external storage. The
 * screen lists only the zip files there, starts the game screen that matches a package's
 * orientation, unzips a package only on first use, empties its cache directory on request and
 * keeps both VIP check boxes across restarts. copyPackages() lays out the packages and tap() finds
 * a package's row by its label and presses its button, returning the intent that press started.
 * Both are static and package-visible so they can be called from outside this class.
 */
package com.example.littleGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calsanex.txmeg.lib.R;
import com.example.littleGame.model.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tester screen: game packages copied to littleGame/ on external storage. */
@RunWith(RobolectricTestRunner.class)
public class TesterScreenTest {

    /** Copies land.zip (a landscape game) and port.zip (no game.json) to littleGame/, and a non-zip file. */
    static void copyPackages() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "littleGame");
        dir.mkdirs();
        Files.write(new File(dir, "land.zip").toPath(), GameInstallTest.zip("landscape"));
        Files.write(new File(dir, "port.zip").toPath(), GameInstallTest.zip(null));
        // A one-byte file that is not a zip, which the list must leave out.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
    }

    /** Taps the start button of the package's row; the game screen it opened. */
    static Intent tap(QuickStartGameActivity tester, String zip) {
        ListView list = tester.findViewById(R.id.listview);
        // populateItems lays out the adapter's rows as children, so getChildAt can reach them and
        // match a row by its text1 label.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (zip.equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
                shadowOf(tester).clearNextStartedActivities(); // e.g. its permission requests
                row.findViewById(R.id.btn).performClick();
                // Robolectric returns null here if the click started nothing.
                return shadowOf(tester).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + zip);
    }

    @Test
    public void listsPackagesOpensThemClearsCacheAndKeepsVipBoxes() throws Exception {
        copyPackages();
        ActivityController<QuickStartGameActivity> run = Robolectric.buildActivity(QuickStartGameActivity.class).setup();
        QuickStartGameActivity tester = run.get();
        ListView list = tester.findViewById(R.id.listview);
        // A TreeSet sorts the names, so the order in which the directory was read does not matter.
        TreeSet<Object> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i));
        }
        assertArrayEquals(new Object[] {"land.zip", "port.zip"}, names.toArray());

        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Intent game = tap(tester, "land.zip");
        assertEquals(MiniGameLandscape.class.getName(), game.getComponent().getClassName());
        // The game id is the zip's name without ".zip", e.g. land.zip gives "land".
        assertEquals("land", game.getStringExtra("gameid"));
        // Opening a package also registers its game info with DataManager.
        assertNotNull(DataManager.getInstance().getGameInfo("land"));
        File entry = new File(files, "games/land/test.html");
        // Overwrites the unzipped entry page, so that a second open shows whether the package is
        // unzipped again.
        Files.write(entry.toPath(), "edited".getBytes("UTF-8"));
        assertEquals(MiniGameLandscape.class.getName(), tap(tester, "land.zip").getComponent().getClassName());
        assertEquals("edited", new String(Files.readAllBytes(entry.toPath()), "UTF-8")); // unzipped on first use only

        File cache = new File(files, "caches/land");
        // The write needs caches/land to exist already; this test does not create it, so it comes
        // from opening the game above.
        Files.write(new File(cache, "x.bin").toPath(), new byte[1]);
        tester.findViewById(R.id.btn_clear_cache).performClick();
        assertEquals(0, cache.list().length);

        tester.findViewById(R.id.checkbox_vip).performClick();
        tester.findViewById(R.id.checkbox_education_vip).performClick();
        // The screen is destroyed and a new one is built, which shows the check states are stored
        // and not merely held by the old views.
        run.pause().stop().destroy();
        tester = Robolectric.buildActivity(QuickStartGameActivity.class).setup().get();
        assertTrue(((CheckBox) tester.findViewById(R.id.checkbox_vip)).isChecked());
        assertTrue(((CheckBox) tester.findViewById(R.id.checkbox_education_vip)).isChecked());
    }
}
