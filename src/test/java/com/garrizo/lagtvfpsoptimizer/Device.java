/*
 * Prepares Robolectric's simulated device before any activity starts: three packages installed
 * through ShadowPackageManager, a sticky battery broadcast and fixed memory figures on the shadow
 * ActivityManager. setUp must run before Robolectric.setupActivity, because the activity reads
 * these values when it is created. The public constants give tests the package names and RAM
 * numbers they assert against.
 */
package com.garrizo.lagtvfpsoptimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The stand-in device's part: installed apps, a battery state and memory figures, given before
 * the app starts.
 */
public final class Device {
    public static final String GAME = "com.example.game";
    public static final String NOTES = "com.example.notes";
    public static final String SYSTEM = "com.example.system";
    /** 4 GiB in all, 1536 MiB free. */
    public static final long TOTAL_RAM = 4L << 30, FREE_RAM = 1536L << 20;

    private Device() {
    }

    /** Game has a launcher entry, Notes has none, and System is a system app. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        install(GAME, "Game", 0, 0xFF2E7D32, true);
        install(NOTES, "Notes", 0, 0xFF1565C0, false);
        install(SYSTEM, "System", ApplicationInfo.FLAG_SYSTEM, 0xFFC62828, true);
        // Because the broadcast is sticky, a later registration for ACTION_BATTERY_CHANGED gets
        // this intent at once: level 80 of scale 100 reads as 80%, and the temperature is in
        // tenths of a degree, so 315 reads as 31.5C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = TOTAL_RAM;
        memoryInfo.availMem = FREE_RAM;
        // From now on getMemoryInfo fills in these two figures.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    private static void install(String pkg, String label, int flags, int color, boolean launcher) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pkg;
        packageInfo.applicationInfo.flags = flags;
        // With no label resource set, getApplicationLabel returns this nonLocalizedLabel.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(packageInfo);
        // A different color for each package keeps the three icons apart on screen.
        pm.setApplicationIcon(pkg, new ColorDrawable(color));
        // Only packages with launcher set get an ACTION_MAIN/CATEGORY_LAUNCHER activity, so a
        // launcher query finds Game but not Notes; the launch-failure test depends on Notes having
        // none.
        if (launcher) {
            ComponentName component = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addActivityIfNotPresent(component);
            pm.addIntentFilterForActivity(component, filter);
        }
    }
}
