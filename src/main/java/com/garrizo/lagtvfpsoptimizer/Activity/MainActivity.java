/*
 * Builds the main screen: on a fresh start it adds the Main fragment to fragmentContainer, and on
 * every creation it scans the installed packages and fills the launch list with every non-system
 * app other than this one. The list is rebuilt on each creation, while the fragment is added only
 * once. showInterstialAd forwards to the one InterstitialAd the activity holds for its whole life.
 */
package com.garrizo.lagtvfpsoptimizer.Activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrizo.lagtvfpsoptimizer.Adaptor.LaunchWithBoosterAppAdapter;
import com.garrizo.lagtvfpsoptimizer.Fragments.Main;
import com.garrizo.lagtvfpsoptimizer.Model.App;
import com.garrizo.lagtvfpsoptimizer.R;

import java.util.ArrayList;
import java.util.List;

import ads.InterstitialAd;

/**
 * Shows the Main fragment and, below it, the apps that can be launched with the booster.
 */
public class MainActivity extends AppCompatActivity {

    private final InterstitialAd interstitialAd = new InterstitialAd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the Main fragment itself, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new Main()).commit();
        }

        // Same filter as Main's list: system apps and this app are skipped
        List<App> apps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName())) {
                // Labels and icons are loaded here on the UI thread, once per package, before the
                // list is shown.
                apps.add(new App(pm.getApplicationLabel(info).toString(), info.packageName, pm.getApplicationIcon(info)));
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerViewLaunchApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LaunchWithBoosterAppAdapter(this, apps));
    }

    public void showInterstialAd() {
        interstitialAd.show();
    }
}
