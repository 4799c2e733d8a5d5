/*
 * Supplies a view pager with one page fragment per thumbnail URL, pairing each page with the
 * full-size URL at the same index.
 */
package hd.theme.backgrounds.wallpapers.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hd.theme.backgrounds.wallpapers.data.rest.Image;

import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> imagesFull;
    private List<String> imagesThumbnails;

    /**
     * Keeps the list references read at construction, so lists set on Image afterwards do not
     * reach this adapter.
     */
    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
        imagesFull = Image.getUrlsOfImagesFulls();
        imagesThumbnails = Image.getUrlsOfImagesThumbnails();
    }

    @Override
    public int getCount() {
        return imagesThumbnails != null ? imagesThumbnails.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // The full-size list must be at least as long as the thumbnail list.
        return PageFragment.Companion.newInstance(imagesThumbnails.get(position), imagesFull.get(position));
    }
}
