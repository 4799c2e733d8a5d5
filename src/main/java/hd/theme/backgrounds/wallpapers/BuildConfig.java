package hd.theme.backgrounds.wallpapers;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "hd.theme.backgrounds.wallpapers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_huawei";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.7.1";
  public static final String ADMOB_KYE_INIT = "YOUR_ADMOB_APP_ID";
  public static final String ADMOB_KYE_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
  public static final String ADMOB_KYE_INTERST = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
  public static final String ADMOB_KYE_INTERST_SPLASH = "YOUR_ADMOB_SPLASH_INTERSTITIAL_UNIT_ID";
  public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
  public static final String YANDEX_KEY = "YOUR_YANDEX_API_KEY";
}
