/*
 * Callback with one no-argument method that signals a file-creation event.
 */
package hd.theme.backgrounds.wallpapers.ui.listener;

public interface CreateFileListener {

    void onCreateFileListener();

}
