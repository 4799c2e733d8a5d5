/*
 * Builds a Retrofit client for ApiServiceInterface against a chosen category base URL, using a
 * lenient Gson converter to parse the JSON reply.
 */
package hd.theme.backgrounds.wallpapers.data.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkApi {

    public static final String CARS = "http://203.0.113.1/cars/";
    public static final String FLOWERS = "http://203.0.113.1/flowers/";
    public static final String FIRE = "http://203.0.113.1/fire/";
    public static final String NATURE = "http://203.0.113.1/nature/";
    public static final String MOUNTAIN = "http://203.0.113.1/mountain/";
    public static final String FOREST = "http://203.0.113.1/forest/";
    public static final String LOVE = "http://203.0.113.1/love/";
    public static final String SPACE = "http://203.0.113.1/space/";
    public static final String SUMMER = "http://203.0.113.1/summer/";
    public static final String SPRING = "http://203.0.113.1/spring/";
    /**
     * Starts as the nature base and is overwritten by each createService call, so it always holds
     * the most recently used base.
     */
    public static String apiBaseUrl = "http://203.0.113.1/nature/";

    /**
     * Retrofit resolves the relative thumbnail path against this base, so the base must end with a
     * slash, as every constant here does. For example, the nature base yields that folder's
     * thumbnail endpoint.
     */
    public static ApiServiceInterface createService(String apiBaseUrl) {
        NetworkApi.apiBaseUrl = apiBaseUrl;
        // Lenient parsing accepts slightly malformed JSON instead of failing the call.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkApi.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(ApiServiceInterface.class);
    }
}
