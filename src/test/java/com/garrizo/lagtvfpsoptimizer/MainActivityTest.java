/*
 * Drives MainActivity end to end on Robolectric against the Device setup: the start screen,
 * boosting, the log cap, refresh, the per-app kill dialog and launch with booster. AsyncTask work
 * goes to a PausedExecutorService, so background bodies run only when the test calls runAll.
 * Idling the main looper afterwards then delivers their UI results, which lets a test check the
 * state between the two steps. KillRecorder records kills instead of performing them.
 */
package com.garrizo.lagtvfpsoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrizo.lagtvfpsoptimizer.Activity.MainActivity;
import com.garrizo.lagtvfpsoptimizer.Helper.DatabaseHelperClass;
import com.garrizo.lagtvfpsoptimizer.Model.LogData;
import com.ncorti.slidetoact.SlideToActView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.KillRecorder.class)
public class MainActivityTest {

    /** The stand-in device's activity manager, remembering every package whose processes were killed. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * This list is static because Robolectric creates the shadow instances itself, so tests
         * can reach the recorded kills only through the class.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Packages are kept in call order, so the assertions also check the order of the
            // kills.
            killed.add(packageName);
        }
    }

    private final PausedExecutorService executor = new PausedExecutorService();
    private MainActivity activity;

    @Before
    public void start() {
        // The static list outlives each test, so it is cleared first to drop kills left over from
        // an earlier test.
        KillRecorder.killed.clear();
        Device.setUp();
        // The executor is installed before setupActivity so that AsyncTasks started during
        // creation queue on it instead of running right away.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity = Robolectric.setupActivity(MainActivity.class);
        runTasks();
    }

    private void runTasks() {
        // The queued background bodies must run first; idling before them would find none of their
        // results posted yet.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list as laid out on screen now. */
    private RecyclerView shown(int id) {
        RecyclerView list = activity.findViewById(id);
        // RecyclerView creates child views only during layout, so without measure and layout
        // getChildCount stays 0 whatever the adapter holds; 1000 by 1000 leaves room for every row
        // in these tests.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private RecyclerView grid() {
        return shown(R.id.recyclerViewBackgroundApps);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void boost() {
        SlideToActView slider = activity.findViewById(R.id.imageButtonBooster);
        // The listener is called directly, which skips the slide gesture itself.
        slider.getOnSlideCompleteListener().onSlideComplete(slider);
        runTasks();
    }

    private void refresh() {
        activity.findViewById(R.id.refreshButton).performClick();
        runTasks();
    }

    private List<String> logRows() {
        List<String> rows = new ArrayList<>();
        // A second helper opens the same log.db the app writes, and the resources close cursor
        // first, then helper.
        try (DatabaseHelperClass db = new DatabaseHelperClass(activity);
             Cursor c = db.getReadableDatabase().rawQuery("SELECT free_ram FROM log ORDER BY id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    @Test
    public void startShowsUserAppsAndDeviceStats() {
        // Two rows, for GAME and NOTES; SYSTEM is dropped because it carries FLAG_SYSTEM.
        assertEquals(2, grid().getChildCount());
        assertEquals("RAM: 4.00GB", text(R.id.textViewRAM));
        assertEquals("Battery Level: 80%", text(R.id.textViewBattery));
        assertEquals("Temperature: 31.5C", text(R.id.textViewTemperature));
    }

    @Test
    public void boostKillsUserAppsLogsFreeRamAndEmptiesGrid() {
        boost();
        // Both user apps are killed and the system app is not.
        assertEquals(Arrays.asList(Device.GAME, Device.NOTES), KillRecorder.killed);
        // FREE_RAM is 1610612736 bytes; divided by 1048576 that gives 1536.0.
        assertEquals(Collections.singletonList("Free RAM: 1536.0 MB"), logRows());
        assertEquals(activity.getString(R.string.background_apps_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid().getChildCount());
    }

    @Test
    public void logKeepsThirtyRowsDroppingTheOldest() {
        // The log is filled to 30 rows before boosting, so the boost must drop "row 0", leaving
        // "row 1" first and the new row 30th.
        try (DatabaseHelperClass db = new DatabaseHelperClass(activity)) {
            for (int i = 0; i < 30; i++) {
                db.addLogData(new LogData("", "", "", "row " + i));
            }
        }
        boost();
        List<String> rows = logRows();
        assertEquals(30, rows.size());
        assertEquals("row 1", rows.get(0));
        assertEquals("Free RAM: 1536.0 MB", rows.get(29));
    }

    @Test
    public void refreshAfterBoostRefillsGridOnceThenRefuses() {
        boost();
        activity.findViewById(R.id.refreshButton).performClick();
        // Only the background part runs here, so the check below sees the state before the main
        // looper hands the results over.
        executor.runAll();
        // the scan's apps reach the grid's list only on the UI thread, with the adapter told
        assertEquals(0, grid().getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper is idled, the two scanned apps are laid out.
        assertEquals(2, grid().getChildCount());
        // A second refresh with no boost in between gets the refusal instead of a rescan.
        refresh();
        assertEquals("Boost once before refreshing!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnIconAndYesKillsThatAppAndRemovesIt() {
        // Child 1 is Notes, since the settings test below shows child 0 is Game.
        grid().getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Device.NOTES), KillRecorder.killed);
        assertEquals(1, grid().getChildCount());
    }

    @Test
    public void killDialogOpensAppSettingsForThatPackage() {
        grid().getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button's handler runs once the looper idles; the test then reads the intent
        // it recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + Device.GAME, intent.getDataString());
    }

    @Test
    public void launchWithBoosterBoostsThenLaunchesTheAppAfterFiveSeconds() {
        // Child 0 is Game, the package that has a launcher activity.
        shown(R.id.recyclerViewLaunchApps).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOne).performClick();
        runTasks();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(Device.GAME, Device.NOTES), KillRecorder.killed);
        // Nothing has been started right after the boost, so the launch is delayed rather than
        // immediate.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // idleFor moves the looper clock ahead five seconds, which runs the delayed launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertEquals(Device.GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void launchWithoutLauncherEntryToastsTheError() {
        shown(R.id.recyclerViewLaunchApps).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
        runTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The failed launch neither finishes the activity nor starts anything; it is reported only
        // through a toast.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // "Please wait", then "Background apps cleared", then the error's message
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
