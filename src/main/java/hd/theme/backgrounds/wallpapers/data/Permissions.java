package hd.theme.backgrounds.wallpapers.data;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class Permissions {

    /**
     * Returns true when writing is allowed now. Below API 23 the permission is granted at install,
     * so no check is made. A false result means a request was just started, and its answer arrives
     * later under REQUEST_EXTERNAL_STORAGE.
     */
    public static boolean isStoragePermissions(Activity activity) {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not granted, request it.
            ActivityCompat.requestPermissions(activity, Constants.PERMISSIONS_STORAGE, Constants.REQUEST_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }
}
