/*
 * Callback with one no-argument method named for an internet connectivity check.
 */
package hd.theme.backgrounds.wallpapers.ui.listener;

public interface InternetListener {
    void checkInternet();
}
