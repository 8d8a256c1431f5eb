/*
 * Lazily builds, then caches in static fields, the two Retrofit client interfaces used to call the
 * web service. Each getter creates its instance only on the first call, with its own OkHttpClient
 * carrying a logging interceptor, the shared base URL, a Gson converter and an RxJava call
 * adapter. Every endpoint method therefore returns an Observable that performs the request when it
 * is subscribed. Responses come back as a raw ResponseBody, so callers read and parse the body
 * themselves.
 */
package com.caldelin.communication.lieuxgay.util.retrofit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public class RetrofitHelper
{
    /**
     * Every endpoint path below is resolved against this base. It ends with a slash, which
     * Retrofit requires of a base URL that has a path.
     */
    private static final String API_URL = "https://mobile.api-host.example/webservice/lg/";

    /**
     * Cached profile client, null until the first getProfilService call.
     */
    private static ProfilService mProfilService;
    public static ProfilService getProfilService()
    {
        // Built once; later calls return the same instance, so the client settings below apply for
        // the life of the process.
        if (mProfilService == null)
        {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Request bodies carry the password and token, so nothing is logged
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // The interceptor stays in the chain even at level NONE, where it passes each request
            // through unchanged.
            httpClient.addInterceptor(logging);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(httpClient.build())
                    .build();

            // Retrofit generates a proxy that implements ProfilService from its annotations; no
            // HTTP work happens until a returned Observable is subscribed.
            mProfilService = retrofit.create(ProfilService.class);

        }
        return mProfilService;
    }

    private static LieuService mLieuService;
    /**
     * Same lazy build as getProfilService, but with a separate OkHttpClient, so the two services
     * share no connection pool or interceptor instance.
     */
    public static LieuService getLieuService() {
        if (mLieuService == null)
        {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Request bodies carry the token, so nothing is logged
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(httpClient.build())
                    .build();

            mLieuService = retrofit.create(LieuService.class);

        }
        return mLieuService;
    }

    /**
     * Profile endpoints. The three form methods post to the same script and differ by their action
     * field, whose value is chosen by callers.
     */
    public interface ProfilService
    {
        @FormUrlEncoded
        @POST("profil.php")
        Observable<ResponseBody> creerProfil(@Field("action")String action,
                                             @Field("version")String version,
                                             @Field("token")String token,
                                             @Field("pseudo")String pseudo,
                                             @Field("notif_lieu")int notif_lieu,
                                             @Field("notif_avis")int notif_avis,
                                             @Field("mdp")String mdp);

        /**
         * Like creerProfil, but also sends membreid to identify the existing member.
         */
        @FormUrlEncoded
        @POST("profil.php")
        Observable<ResponseBody> modifierProfil(@Field("action")String action,
                                                @Field("version")String version,
                                                @Field("token")String token,
                                                @Field("membreid")long membreid,
                                                @Field("pseudo")String pseudo,
                                                @Field("notif_lieu")int notif_lieu,
                                                @Field("notif_avis")int notif_avis,
                                                @Field("mdp")String mdp);

        /**
         * Sends only action, version, pseudo and mdp, with no token.
         */
        @FormUrlEncoded
        @POST("profil.php")
        Observable<ResponseBody> recupererProfil(@Field("action")String action,
                                                @Field("version")String version,
                                                @Field("pseudo")String pseudo,
                                                @Field("mdp")String mdp);

        /**
         * Carries no body: pseudo travels in the URL query string, URL-encoded by Retrofit, even
         * though the method is POST.
         */
        @POST("websiteUser.php")
        Observable<ResponseBody> recupererSiteOrigine(@Query("pseudo")String pseudo);

        /**
         * The image part has no name in its annotation, so the caller must build the
         * MultipartBody.Part with its own form name and file name.
         */
        @Multipart
        @POST("photos.php")
        Observable<ResponseBody> profilAddImage(@Part MultipartBody.Part image,
                                              @Part("version") String version,
                                              @Part("token") String token,
                                              @Part("membreid") long membreid,
                                              @Part("profil") int profil);

    }

    /**
     * Endpoint for proposing a new place, sent as one multipart request with up to four photos.
     */
    public interface LieuService
    {
        @Multipart
        @POST("proposition_lieu.php")
        Observable<ResponseBody> addLieu(@Part MultipartBody.Part image1,
                                     @Part MultipartBody.Part image2,
                                     @Part MultipartBody.Part image3,
                                     @Part MultipartBody.Part image4,
                                     @Part("action") String action,
                                     @Part("version") String version,
                                     @Part("token") String token,
                                     @Part("categorie") String categorie,
                                     @Part("nom") String nom,
                                     @Part("adresse") String adresse,
                                     @Part("cp") String cp,
                                     @Part("ville") String ville,
                                     @Part("tel") String tel,
                                     @Part("horaire") String horaire,
                                     @Part("commentaire") String commentaire);
    }
}
