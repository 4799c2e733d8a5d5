/*
 * Holds one image name read from the JSON field name. It also keeps two class-wide URL lists,
 * thumbnails and full-size, that any caller can read and replace through static getters and
 * setters.
 */
package hd.theme.backgrounds.wallpapers.data.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Image {

    /**
     * Both lists are static, so every Image instance and the gallery adapter see the same lists.
     * Each stays null until its setter runs.
     */
    private static List<String> urlsOfImagesThumbnails;
    private static List<String> urlsOfImagesFulls;
    @SerializedName("name")
    private String name;

    public Image(String name) {
        this.name = name;
    }

    public Image() {
    }

    public static List<String> getUrlsOfImagesThumbnails() {
        return urlsOfImagesThumbnails;
    }

    public static void setUrlsOfImagesThumbnails(List<String> urlsOfImagesThumbnails) {
        Image.urlsOfImagesThumbnails = urlsOfImagesThumbnails;
    }

    public static List<String> getUrlsOfImagesFulls() {
        return urlsOfImagesFulls;
    }

    public static void setUrlsOfImagesFulls(List<String> urlsOfImagesFulls) {
        Image.urlsOfImagesFulls = urlsOfImagesFulls;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
