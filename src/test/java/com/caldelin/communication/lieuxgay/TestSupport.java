package com.caldelin.communication.lieuxgay;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.LieuxListeActivity;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.caldelin.communication.lieuxgay.util.retrofit.RetrofitHelper;

import com.squareup.picasso.PicassoProvider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a phone as the app expects it (permissions granted, a position), the
 * waiting for background work and the stand-in web service, and reading a screen.
 */
public final class TestSupport {

    private TestSupport() {}

    /** Paris, where several places of the data file are. */
    public static final double LATITUDE = 48.8566;
    public static final double LONGITUDE = 2.3522;

    /** The static state the app keeps between screens starts afresh in each test. */
    public static void freshPhone() {
        ResponseCache.setDefault(null);
        Utils.loggedUser = null;
        ApplicationConstants.NOTIFS_LIEU = 0;
        ApplicationConstants.NOTIFS_AVIS = 0;
        Application app = RuntimeEnvironment.getApplication();
        // A phone starts the providers of the manifest with the app; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Stores the phone's user through the app's own data source, at the test position. */
    public static void storeUser(String pseudo) throws SQLException {
        User user = new User();
        user.setId(1L);
        user.setPseudo(pseudo);
        user.setLatitude(LATITUDE);
        user.setLongitude(LONGITUDE);
        LGUserDataSource users = new LGUserDataSource(RuntimeEnvironment.getApplication());
        users.open();
        users.createOrUpdateUser(user);
        users.close();
    }

    /** The user of the phone's database, read through the app's own data source. */
    public static User storedUser() throws SQLException {
        LGUserDataSource users = new LGUserDataSource(RuntimeEnvironment.getApplication());
        users.open();
        return users.getUser();
    }

    /**
     * Sends the requests of one of the app's RetrofitHelper services (ProfilService, LieuService)
     * through an interceptor of the test; null gives the app back the service RetrofitHelper builds.
     */
    public static void serviceThrough(Class<?> type, Interceptor interceptor) throws Exception {
        Field service = RetrofitHelper.class.getDeclaredField("m" + type.getSimpleName());
        service.setAccessible(true);
        service.set(null, interceptor == null ? null : new Retrofit.Builder()
                .baseUrl("https://mobile.api-host.example/webservice/lg/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(interceptor).build())
                .build().create(type));
    }

    /** Each request that one of the app's RetrofitHelper services sends from now on, sent on as it is. */
    public static List<Request> recordServiceRequests(Class<?> type) throws Exception {
        List<Request> sent = Collections.synchronizedList(new ArrayList<>());
        serviceThrough(type, chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        });
        return sent;
    }

    /**
     * The address of each request that the app sends through java.net.URL from now on (such a
     * connection asks the default ResponseCache first), until the next freshPhone().
     */
    public static List<URI> recordUrlRequests() {
        List<URI> requests = Collections.synchronizedList(new ArrayList<>());
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                requests.add(uri);
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        return requests;
    }

    /** The places list, once the places of the web service show. */
    public static LieuxListeActivity placesList() {
        LieuxListeActivity list = Robolectric.buildActivity(LieuxListeActivity.class).setup().get();
        ListView places = list.findViewById(R.id.listView);
        waitUntil("the places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 2);
        return list;
    }

    /**
     * Holds back the app's AsyncTasks started from now on (they run one after the other, by
     * execute()) until the returned latch is counted down.
     */
    public static CountDownLatch holdBackgroundWork() {
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /**
     * Lets the app's AsyncTasks started so far (one after the other, by execute()) end, and runs
     * their onPostExecute on the main thread, so that none reaches a closed screen or the next test.
     */
    public static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("Timed out waiting for the background work");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
