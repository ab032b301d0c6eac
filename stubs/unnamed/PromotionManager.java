/*
 * Stand-in for a cross-promotion ad SDK (not rebuilt here): it fetches nothing from its URL, and
 * promotes only the apps that were handed to setApps.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PromotionManager {

    private static Activity activity;
    private static ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    public static void init(Activity activity, PromotionListener listener, String url) {
        PromotionManager.activity = activity;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setApps(ArrayList<AppInfo> effects) {
        apps = effects;
    }

    public static void notifyAppsLoaded() {
        Log.d("PromotionManager", apps.size() + " apps to promote");
    }

    public static void prepareAds() {
    }

    public static void resume() {
    }

    public static void release() {
        activity = null;
    }

    /**
     * Shows the first promoted app, or hides the layout while there is none.
     */
    public static void showPlayIcon(View layout, ImageView icon, TextView info) {
        if (apps.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            info.setText(apps.get(0).title);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks whether to leave; on yes the ExitListener shows its exit ad, or the activity finishes.
     */
    public static void showExitDialog(final boolean showAd) {
        final Activity exiting = activity;
        new AlertDialog.Builder(exiting)
                .setMessage("Exit?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (showAd && exiting instanceof ExitListener) {
                            ((ExitListener) exiting).showExitAd();
                        } else {
                            exiting.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void onExitAdClosed() {
        if (activity != null) {
            activity.finish();
        }
    }
}
