/*
 * Kills the background processes of installed non-system apps other than this one, then logs the
 * time and free memory to the database. The caller builds a killApp with a Context, which is held
 * only weakly, and calls execute(). doInBackground then runs on a worker thread: it reads free
 * memory, enumerates packages, kills them and writes the log row. onPostExecute shows a toast on
 * the UI thread and closes the database opened by that run. An AsyncTask runs only once, so Main
 * makes a new killApp after each execute().
 */
package com.garrizo.lagtvfpsoptimizer.Tasks;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garrizo.lagtvfpsoptimizer.Helper.DatabaseHelperClass;
import com.garrizo.lagtvfpsoptimizer.Model.LogData;
import com.garrizo.lagtvfpsoptimizer.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppKiller {

    private static double getAvailableMemory(Context context) {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes, and dividing by 0x100000 (1,048,576) with long division gives
        // whole MiB before widening to double, so 3,221,225,472 bytes becomes 3072.0.
        return mi.availMem / 0x100000L;
    }

    @SuppressLint("StaticFieldLeak")
    public static class killApp extends AsyncTask<String, String, String> {

        // Store the list of all installed apps
        private static List<ApplicationInfo> packages;
        /**
         * These static fields are shared by every killApp instance and are overwritten on each
         * run.
         */
        private static ActivityManager mActivityManager;
        private static PackageManager pm;
        private DatabaseHelperClass mDatabase;
        private final WeakReference<Context> mainActivityWeakReference;

        public killApp(Context context) {
            this.mainActivityWeakReference = new WeakReference<>(context);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            Context context = mainActivityWeakReference.get();
            mDatabase = new DatabaseHelperClass(context);

            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String time = timeFormat.format(new Date());
            String date = dateFormat.format(new Date());
            // Free memory is read before any process is killed, so the log records the figure from
            // before the cleanup.
            String availableMemory = String.valueOf(getAvailableMemory(context));
            pm = context.getPackageManager();

            // Get a list of all the apps installed on our device
            // Includes even system and app updated system apps
            packages = pm.getInstalledApplications(0);

            // System activity manager used to kill background processes
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ApplicationInfo packageInfo : packages) {
                // Skip system apps and this app, kill the rest in the background
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || packageInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }
                // killBackgroundProcesses only affects processes in the background and needs the
                // KILL_BACKGROUND_PROCESSES permission.
                mActivityManager.killBackgroundProcesses(packageInfo.packageName);
            }

            //saving info to database
            LogData logData = new LogData(date + " " + time, date, time, context.getString(R.string.free_ram_colon) + availableMemory + " MB");
            // Once 30 or more rows exist, deleteFirstRow runs before the insert, so the count does
            // not grow past the cap.
            if (mDatabase.getLogCount() >= 30) {
                mDatabase.deleteFirstRow();
                mDatabase.addLogData(logData);
            } else {
                mDatabase.addLogData(logData);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Context context = mainActivityWeakReference.get();
            Toast.makeText(context, context.getText(R.string.background_apps_cleared), Toast.LENGTH_SHORT).show();
            // onPostExecute runs after doInBackground, so the helper created there is closed only
            // once its work is done.
            mDatabase.close();
        }
    }

}
