/*
 * Callback with one method, openMainScreen, which takes no arguments and returns nothing.
 */
package hd.theme.backgrounds.wallpapers.data;

public interface OpenMainCallback {
    void openMainScreen();
}
