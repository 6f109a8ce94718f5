/*
 * Shows each app in a list as an icon and lets the user stop it from a confirmation dialog. Each
 * bound row gets a click listener that opens an AlertDialog. Its positive button asks
 * ActivityManager to kill the package's background processes and then drops the row through
 * removeAt. Its neutral button opens the system details screen for the package. The list reference
 * passed in is kept, not copied, so removals also change the caller's list.
 */
package com.garrizo.lagtvfpsoptimizer.Adaptor;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garrizo.lagtvfpsoptimizer.Model.App;
import com.garrizo.lagtvfpsoptimizer.R;

import java.util.List;

public class BackgroundAppAdapter extends RecyclerView.Adapter<BackgroundAppAdapter.BackgroundAppViewHolder> {
    /**
     * Used to inflate rows, build the dialog, fetch ActivityManager and start the settings screen.
     */
    private Context mContext;
    private List<App> mDataSet;

    public BackgroundAppAdapter(Context context, List<App> list) {
        this.mContext = context;
        this.mDataSet = list;
    }

    public static class BackgroundAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageViewIcon;

        public BackgroundAppViewHolder(View view) {
            super(view);
            this.mImageViewIcon = view.findViewById(R.id.imageIcon);
        }
    }

    @Override
    public BackgroundAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new BackgroundAppViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_list_background, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BackgroundAppViewHolder backgroundAppViewHolder, final int i) {
        backgroundAppViewHolder.mImageViewIcon.setImageDrawable(this.mDataSet.get(i).icon);
        backgroundAppViewHolder.mImageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BackgroundAppAdapter.this.mContext).setTitle(R.string.kill_process).setMessage(R.string.are_you_sure_kill_process).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface, int id) {
                        // A null ActivityManager falls to the else branch, which shows the same
                        // error toast.
                        ActivityManager activityManager = (ActivityManager) BackgroundAppAdapter.this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
                        if (activityManager != null) {
                            try {
                                // The row is removed only if the kill call returns; any exception
                                // skips removal and shows the toast.
                                activityManager.killBackgroundProcesses(BackgroundAppAdapter.this.mDataSet.get(i).pkgName);
                                BackgroundAppAdapter.this.removeAt(i);
                            } catch (Exception unused) {
                                Toast.makeText(BackgroundAppAdapter.this.mContext, R.string.error_in_closing_the_app_try_settings, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BackgroundAppAdapter.this.mContext, R.string.error_in_closing_the_app_try_settings, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(android.R.string.no, null).setNeutralButton(R.string.open_app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + BackgroundAppAdapter.this.mDataSet.get(i).pkgName));
                        BackgroundAppAdapter.this.mContext.startActivity(intent);
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mDataSet.size();
    }

    /**
     * Removing shifts later positions, so every row from i onward is marked changed to rebind with
     * its new index. For a list of 5, removeAt(1) leaves 4 items and calls
     * notifyItemRangeChanged(1, 4).
     */
    public void removeAt(int i) {
        this.mDataSet.remove(i);
        notifyItemRemoved(i);
        notifyItemRangeChanged(i, this.mDataSet.size());
    }
}
