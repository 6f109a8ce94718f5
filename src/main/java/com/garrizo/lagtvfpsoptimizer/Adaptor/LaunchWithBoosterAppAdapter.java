/*
 * Lists apps by icon and name, and a tap on a row opens a custom three-button dialog for that app.
 * The first button runs the AppKiller.killApp task and calls the host's showInterstialAd. After
 * 5000 ms it finishes MainActivity and starts the chosen app's launch intent. The second button
 * only dismisses, and the third opens the system details screen for the package. A MainActivity is
 * required rather than a plain Context because finish and showInterstialAd are called on it.
 */
package com.garrizo.lagtvfpsoptimizer.Adaptor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garrizo.lagtvfpsoptimizer.Activity.MainActivity;
import com.garrizo.lagtvfpsoptimizer.Model.App;
import com.garrizo.lagtvfpsoptimizer.R;
import com.garrizo.lagtvfpsoptimizer.Tasks.AppKiller;

import java.util.List;

public class LaunchWithBoosterAppAdapter extends RecyclerView.Adapter<LaunchWithBoosterAppAdapter.BackgroundAppViewHolder> {
    /**
     * Serves as the Context for inflation, dialogs and intents, and is the target of finish and
     * showInterstialAd.
     */
    private MainActivity mContext;
    /**
     * The caller's list itself, so removeAt also shortens it.
     */
    private List<App> mDataSet;

    public LaunchWithBoosterAppAdapter(MainActivity mainActivity, List<App> list) {
        this.mContext = mainActivity;
        this.mDataSet = list;
    }

    public static class BackgroundAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageViewIcon;
        public TextView mTextViewName;
        public LinearLayout linearLayoutParent;

        public BackgroundAppViewHolder(View view) {
            super(view);
            this.mImageViewIcon = view.findViewById(R.id.imageViewAppIcon);
            this.mTextViewName = view.findViewById(R.id.textViewName);
            this.linearLayoutParent = view.findViewById(R.id.linearLayoutParent);
        }
    }

    @Override
    public BackgroundAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BackgroundAppViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.app_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BackgroundAppViewHolder backgroundAppViewHolder, final int i) {
        backgroundAppViewHolder.mImageViewIcon.setImageDrawable(this.mDataSet.get(i).icon);
        backgroundAppViewHolder.mTextViewName.setText(this.mDataSet.get(i).name);

        backgroundAppViewHolder.linearLayoutParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The parent is null because the view becomes the dialog's content, not a child of
                // a layout.
                View view = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
                final Button buttonOne = view.findViewById(R.id.buttonOne);
                final Button buttontwo = view.findViewById(R.id.buttontwo);
                final Button buttonthree = view.findViewById(R.id.buttonthree);
                final Dialog dialog = new Dialog(mContext);
                // The title feature must be requested before setContentView, or the Dialog throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(view);
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                buttontwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                buttonOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The task and the ad start before the delayed launch is scheduled.
                        new AppKiller.killApp(mContext).execute();
                        mContext.showInterstialAd();
                        Toast.makeText(mContext, "Please wait for 10 seconds before we load your content.", Toast.LENGTH_SHORT).show();
                        // The Handler is bound to the main thread the click runs on. The Runnable
                        // still fires after 5000 ms even though the dialog is dismissed right away
                        // below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any exception here, such as a null intent for a package with
                                    // no launchable activity, is caught and its message shown as a
                                    // toast.
                                    Intent launchIntentForPackage = mContext.getPackageManager()
                                            .getLaunchIntentForPackage(mDataSet.get(i).pkgName);
                                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // The finishing activity is still used as the Context for the
                                    // following startActivity.
                                    mContext.finish();
                                    mContext.startActivity(launchIntentForPackage);
                                } catch (Exception e) {
                                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 5000);
                        dialog.dismiss();
                    }
                });
                buttonthree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI made from the row's package name points the settings
                        // screen at that app.
                        in.setData(Uri.parse("package:" + mDataSet.get(i).pkgName));
                        mContext.startActivity(in);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mDataSet.size();
    }

    /**
     * Works like the background adapter's removeAt. Rows from i to the end are marked changed so
     * their listeners rebind with their shifted positions.
     */
    public void removeAt(int i) {
        this.mDataSet.remove(i);
        notifyItemRemoved(i);
        notifyItemRangeChanged(i, this.mDataSet.size());
    }
}
