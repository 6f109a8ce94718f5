package com.garrizo.lagtvfpsoptimizer.Fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrizo.lagtvfpsoptimizer.Activity.MainActivity;
import com.garrizo.lagtvfpsoptimizer.Adaptor.BackgroundAppAdapter;
import com.garrizo.lagtvfpsoptimizer.Model.App;
import com.garrizo.lagtvfpsoptimizer.R;
import com.garrizo.lagtvfpsoptimizer.Tasks.AppKiller;
import com.ncorti.slidetoact.SlideToActView;

import github.nisrulz.easydeviceinfo.base.EasyBatteryMod;
import github.nisrulz.easydeviceinfo.base.EasyDeviceMod;
import github.nisrulz.easydeviceinfo.base.EasyMemoryMod;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the installed non-system apps, some device stats, and a slider that kills their
 * background processes.
 */
public class Main extends Fragment {

    private AppKiller.killApp appKiller;
    private RecyclerView mRecyclerView;

    private boolean isRefreshed;
    private FloatingActionButton floatingActionButton;
    private TextView textViewRAM, textViewBattery, textViewTemperature;
    private SlideToActView imageButtonBooster;
    private EasyDeviceMod easyDeviceMod;
    private EasyBatteryMod easyBatteryMod;
    private EasyMemoryMod easyMemoryMod;

    // List to store all the installed apps
    List<App> appsList;
    private RecyclerView.Adapter mAdapter;
    public View view;

    public Main() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_1, container, false);
        // This is overridden by onResume, which runs after onCreateView, so the first refresh
        // press after the screen appears is allowed.
        isRefreshed = true;

        // Initializing List
        appsList = new ArrayList<>();

        // Initializing RecyclerView
        mRecyclerView = view.findViewById(R.id.recyclerViewBackgroundApps);

        // Initialising float button
        floatingActionButton = view.findViewById(R.id.refreshButton);

        // Set the layoutManager to RecyclerView
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), calculateNoOfColumns(getContext()),
                RecyclerView.VERTICAL, false));

        // Initialize text views and the booster slider
        textViewRAM = view.findViewById(R.id.textViewRAM);
        textViewBattery = view.findViewById(R.id.textViewBattery);
        textViewTemperature = view.findViewById(R.id.textViewTemperature);
        imageButtonBooster = view.findViewById(R.id.imageButtonBooster);

        // Device info helpers
        easyDeviceMod = new EasyDeviceMod(requireActivity());
        easyBatteryMod = new EasyBatteryMod(requireActivity());
        easyMemoryMod = new EasyMemoryMod(requireActivity());

        // Create the object of Adapter class
        mAdapter = new BackgroundAppAdapter(getContext(), appsList);

        // Set Adapter to RecyclerView
        mRecyclerView.setAdapter(mAdapter);

        //initializing appKiller
        appKiller = new AppKiller.killApp(getContext());

        //Listeners start here
        // Booster button animation
        imageButtonBooster.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView view) {
                // Haptic Feedback
                Main.this.view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // An AsyncTask instance can be executed only once, and a second execute throws
                // IllegalStateException, so a fresh killApp replaces it after every boost.
                appKiller.execute();
                appKiller = new AppKiller.killApp(getContext());
                // Any failure to show the ad is swallowed so that the slider reset and list clear
                // below still run.
                try {
                    ((MainActivity) requireActivity()).showInterstialAd();
                } catch (Exception ignored) {
                }
                imageButtonBooster.resetSlider();
                // The list is emptied so the next AsyncTaskRunner rescans installed apps instead
                // of keeping the old entries.
                appsList.clear();
                mAdapter.notifyDataSetChanged();
                // This allows exactly one refresh after each boost.
                isRefreshed = false;
            }
        });
        // OnClick Listener for Refresh
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the refresh button is not pushed once after boost
                // App will not allow the next refresh till next boost
                if (!isRefreshed) {
                    // With the list emptied by a boost, this run reloads the apps. Otherwise it
                    // only rereads the device stats.
                    new AsyncTaskRunner().execute();
                    isRefreshed = true;
                } else {
                    Toast.makeText(getContext(), "Boost once before refreshing!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This is the initial load, which fills the list and the stat views.
        new AsyncTaskRunner().execute();
        return view;
    }

    /**
     * This is a non-static inner class, so each running task holds a reference to this fragment
     * until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {
        // Get package manager to get info of applications
        PackageManager pm = requireContext().getPackageManager();
        // Store the list of all installed apps
        List<ApplicationInfo> packages;
        // Apps found by this run, handed to the adapter's list on the UI thread
        List<App> found = new ArrayList<>();
        // Store system activity state
        ActivityManager activityManager;
        // Device details
        String model;
        int battery;
        float temperature;
        long ram;

        @Override
        protected Void doInBackground(Void... params) {
            // Apps are scanned only when the list is empty, so repeated runs do not add
            // duplicates.
            if (appsList.size() <= 0) {
                // To load installed apps
                packages = pm.getInstalledApplications(0);

                try {
                    // Setting the ActivityManager's
                    // state to system process activity
                    activityManager = (ActivityManager) requireContext()
                            .getSystemService(Context.ACTIVITY_SERVICE);

                    // FLAG_SYSTEM is the bit value 1, so comparing the masked flags with 1 tests
                    // that bit.
                    for (ApplicationInfo packageInfo : packages) {
                        // Skipping system apps and this app
                        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1
                                && !packageInfo.packageName.equals(requireContext().getPackageName())) {
                            // Check if states of activityManager is set not null
                            if (activityManager != null) {
                                // A package whose name lookup fails is logged and skipped, and the
                                // scan continues with the rest.
                                try {
                                    // Getting the app icon from its application info
                                    Drawable icon = pm.getApplicationIcon(
                                            // Getting app info using package manager which takes package info
                                            pm.getApplicationInfo(packageInfo.packageName,
                                                    PackageManager.GET_META_DATA));

                                    // Getting the app label from its application info
                                    CharSequence appName = pm.getApplicationLabel(
                                            // getting app info using package manager
                                            // which takes package info as argument
                                            pm.getApplicationInfo(packageInfo.packageName,
                                                    PackageManager.GET_META_DATA));

                                    // Model holding the app details
                                    App app = new App(appName.toString(), packageInfo.packageName, icon);

                                    // Appending the model to this run's list
                                    found.add(app);

                                } catch (PackageManager.NameNotFoundException e) {
                                    // Log Error if the app packages are not found
                                    Log.e("TAG", "doInBackground: " + e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other failure ends the scan, leaving whatever apps were added so far.
                    Log.e("TAG2", "e: " + e);
                }
            }
            // Load device info for the TextViews

            model = easyDeviceMod.getModel();
            // The stats are reread on every run, even when the app scan is skipped.
            battery = easyBatteryMod.getBatteryPercentage();
            temperature = easyBatteryMod.getBatteryTemperature();
            ram = easyMemoryMod.getTotalRAM();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so the adapter's list changes only here and the adapter
            // sees the whole batch at once. A list that another run filled meanwhile is kept.
            if (appsList.isEmpty()) {
                appsList.addAll(found);
            }
            mAdapter.notifyDataSetChanged();
            // The value is formatted to two decimals with the default locale, e.g. 3.5 becomes
            // "3.50".
            textViewRAM.setText("RAM: " + String.format("%.02f", easyMemoryMod.convertToGb(ram)) + "GB");
            textViewBattery.setText("Battery Level: " + battery + "%");
            textViewTemperature.setText("Temperature: " + temperature + "C");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /*
     * Callback method called before onResume
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        // This re-enables one refresh every time the fragment resumes.
        isRefreshed = false;
    }
    /*
     * Callback method called before onStop
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    /*
     * Callback method called before onDestroyView
     */
    @Override
    public void onStop() {
        super.onStop();
    }
    /*
     * Callback method called after onDestroyView
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Calculate grid items no for recyclerView
    public int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Screen width is converted to dp, e.g. 1080 px at density 2.625 gives about 411.4 dp.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // The dp width is divided into 60 dp columns with truncation, e.g. 411.4 / 60 gives 6
        // columns.
        return (int) (dpWidth / 60);
    }
}
