/*
 * Declares one GET request to the relative path thumbnail, parsed as a list of Image.
 */
package hd.theme.backgrounds.wallpapers.data.rest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiServiceInterface {

    @GET("thumbnail")
    Call<List<Image>> loadListImagesThumbnails();

}
