/*
 * Holds app-wide keys, folder names, request codes and messages, plus the SDK and ad keys copied
 * from BuildConfig so other classes read them from one place. isNeedRecreate is the only member
 * that is not final.
 */
package hd.theme.backgrounds.wallpapers.data;

import android.Manifest;

import hd.theme.backgrounds.wallpapers.BuildConfig;

public class Constants {
    /**
     * Utils.getFileName stamps saved files with this pattern. The result has no spaces, colons or
     * slashes, so it can be part of a file name.
     */
    public static final String FULL_DATE_FORMAT = "yyyy_MM_dd-HH_mm_ss";
    public static final String SUCCESS = "Success Response!!!";
    public static final String FAILURE = "Response Failure : ";
    public static final String TXT_CHECK_CONNECTION = "Please check your internet connection \n" +
            "or try again";
    public static final String THUMBNAIL = "thumbnail/";
    public static final String ALL_WALLPAPERS_HD = "Wallpapers";
    /**
     * Utils.getFolderStorageDirectory appends this to ALL_WALLPAPERS_HD, giving a
     * Wallpapers/.temp/ subfolder.
     */
    public static final String TEMP = "/.temp/";
    public static final String FULL = "full/";
    public static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    public static final String ARGUMENT_PAGE_NUMBER_FULL = "ARGUMENT_PAGE_NUMBER_FULL";
    /**
     * These request codes must stay distinct so a result callback can tell which request it
     * answers.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 200;
    public static final int REQUEST_SET_WALLPAPER = 201;
    public static final String YANDEX_KEY = BuildConfig.YANDEX_KEY;
    public static final String FLURRY_API_KEY = BuildConfig.FLURRY_API_KEY;
    public static final String LINK_PRIVACY_POLICY = "https://wallpapers-app.example/privacy-policy";
    public static final String ADMOB_KYE_INIT = BuildConfig.ADMOB_KYE_INIT;
    public static final String ADMOB_KYE_BANNER = BuildConfig.ADMOB_KYE_BANNER;
    public static final String ADMOB_KYE_INTERST = BuildConfig.ADMOB_KYE_INTERST;
    public static final String IMAGE_POSITION = "image_position";
    public static final String IMAGES_PATH = "IMAGES_PATH";
    public static final String ADDRESS_GP = "https://wallpapers-app.example/install";
    public static final int TIMEOUT = 30;
    public static boolean isNeedRecreate = false;

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
