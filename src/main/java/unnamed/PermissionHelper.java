package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The platform's runtime permission calls, which exist from API 23; callers check the version.
 */
public class PermissionHelper {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
