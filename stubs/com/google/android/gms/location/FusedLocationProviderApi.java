/*
 * Stand-in for Google Play services location
 * (com.google.android.gms.location.FusedLocationProviderApi). The real library needs the Google
 * Play services app of the phone, which these machines lack. Positions come from the phone's
 * LocationManager: the last known one (GPS, else network), and updates from the provider of the
 * request, forwarded on the main looper to the listener, which also gets the last known position
 * at once. Updates stop with removeLocationUpdates or when the client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /** Relaie les positions du LocationManager vers un LocationListener tant qu'il est inscrit. */
    private static final class Relais implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationListener listener;
        boolean actif = true;

        Relais(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (actif) {
                listener.onLocationChanged(location);
            }
        }
    }

    private final Map<LocationListener, Relais> inscrits = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        final Relais relais = new Relais(client, listener);
        inscrits.put(listener, relais);
        locationManager(client).requestLocationUpdates(request.fournisseur(), request.getInterval(), 0,
                relais, Looper.getMainLooper());
        final Location derniere = getLastLocation(client);
        if (derniere != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    relais.onLocationChanged(derniere);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relais relais = inscrits.remove(listener);
        if (relais != null) {
            relais.actif = false;
            locationManager(relais.client).removeUpdates(relais);
        }
    }

    /** Retire toutes les inscriptions faites par ce client (à sa déconnexion). */
    void retirerTout(GoogleApiClient client) {
        for (Relais relais : new ArrayList<>(inscrits.values())) {
            if (relais.client == client) {
                removeLocationUpdates(client, relais.listener);
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
