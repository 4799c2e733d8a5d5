/*
 * Saves bitmaps as PNG files under the public Pictures directory, builds timestamped file names,
 * shows centred toasts and checks connectivity. saveImage writes the file on an RxJava IO thread.
 * It then switches to the main thread to hide the progress bar and report the result.
 * isExternalStorageWritable gates the write. getFolderStorageDirectory and getFileName supply the
 * folder and name. showToast has to run on the main thread, so the background path posts its toast
 * through a main-looper Handler.
 */
package hd.theme.backgrounds.wallpapers.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import hd.theme.backgrounds.wallpapers.R;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final String MESSAGE_ERROR_PERMISSION = "Error. ExternalStorageWritable == false";
    private static final String MESSAGE_CHECK_PERMISSION = "Please check your storage permission for this app";

    @SuppressLint("NewApi")
    public static void saveImage(Bitmap bitmap, Context context, ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The action runs once, when subscribe is called below. Any exception it throws becomes
        // onError instead of crashing the caller.
        Completable.fromAction(() -> {
            if (isExternalStorageWritable()) {
                // The name comes from the current second, so two saves within one second get the
                // same name, and the second overwrites the first.
                File photo = new File(getFolderStorageDirectory(context, false), getFileName(false));
                try (FileOutputStream fos = new FileOutputStream(photo.getPath())) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // Registers the new file with the media store so gallery apps can list it. The
                    // completion callback only logs the path and URI.
                    MediaScannerConnection.scanFile(context,
                            new String[]{photo.toString()}, null,
                            (path, uri) -> {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "file_not_saved");
                    // The stream is already closed here. Rethrowing makes the Completable fail,
                    // which leads to the not_saved toast.
                    throw e;
                }
            } else {
                Log.d(TAG, "Sd-card not found");
                // Throwing here sends the missing-storage case down the same onError path as a
                // failed write.
                throw new IOException("Sd-card not found");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        showToast(context.getString(R.string.saved), context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e);
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        showToast(context.getString(R.string.not_saved), context);
                    }
                });

    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable. A read-only mount, such as
        // MEDIA_MOUNTED_READ_ONLY, returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        Log.e(TAG, MESSAGE_ERROR_PERMISSION);
        return false;
    }

    /**
     * isTemp true gives Pictures/Wallpapers/.temp/ and false gives Pictures/Wallpapers. The File
     * is returned even if creation failed, in which case the later write fails instead.
     */
    public static File getFolderStorageDirectory(Context context, final boolean isTemp) {
        File file;
        if (isTemp) {
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), Constants.ALL_WALLPAPERS_HD + Constants.TEMP);
        } else {
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), Constants.ALL_WALLPAPERS_HD);
        }
        // mkdirs returns false when the folder already exists, so the exists() check keeps the
        // toast for real failures only. saveImage calls this on an IO thread, so the toast is
        // posted to the main thread.
        boolean success = file.mkdirs();

        if (!file.exists() && !success) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(MESSAGE_CHECK_PERMISSION, context));
        }

        return file;
    }

    public static String getFileName(final boolean isTemp) {
        // A new formatter is made on each call, so calls from different threads share no formatter
        // state. Locale.US keeps the digits ASCII on any device locale.
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.FULL_DATE_FORMAT, Locale.US);
        Date now = new Date();
        String fileName;
        if (isTemp) {
            // Temporary files get the .xxx extension, while saved wallpapers get .png.
            fileName = formatter.format(now) + ".xxx";
        } else {
            fileName = formatter.format(now) + ".png";
        }
        return fileName;
    }

    public static void showToast(CharSequence text, Context context) {
        // The toast must be created on a thread with a Looper, normally the main thread.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean isInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // If there is no ConnectivityManager, networkInfo stays null and the method reports no
        // internet.
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        // A network that is still connecting counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
