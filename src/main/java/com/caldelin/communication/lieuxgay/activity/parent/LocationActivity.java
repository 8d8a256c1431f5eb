/*
 * Keeps the signed-in user's position current by driving Google Play services location through the
 * activity lifecycle. A subclass calls startLocationSearch, which checks Play services, builds the
 * API client and a high-accuracy request, connects, and asks the settings API whether the device
 * meets that request. onConnected then seeds the shared Utils.loggedUser with the last known
 * position and subscribes to updates. Each update is written to the user database through
 * userDataSource and handed to the subclass's afterLocation. Updates are removed on pause or after
 * a fix, and the client is disconnected on stop.
 */
package com.caldelin.communication.lieuxgay.activity.parent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.sqlite.db.LGUserDataSource;
import com.caldelin.communication.lieuxgay.util.CustomToast;
import com.caldelin.communication.lieuxgay.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.sql.SQLException;

public abstract class LocationActivity extends AppCompatActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult>{

    /**
     * Set only by checkGooglePlayServices, so it stays null until that method first runs.
     */
    private GoogleApiAvailability mGoogleApiAvailability;
    // Client Google API utilisé pour la localisation
    protected GoogleApiClient mGoogleApiClient;
    // Paramètres de localisation si activé ou non
    private LocationSettingsRequest mLocationSettingsRequest;
    protected boolean startActivityLieux = false;
    // Dernière position de l'utilisateur renvoyée
    private Location mLastLocation;
    // Requête qui contrôle les paramètres des demandes de localisation
    private LocationRequest mLocationRequest;
    // Intervalle pour recevoir des mises à jour de localisation (en millisecondes)
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    // Intervalle le plus rapide pour les mises à jour de localisation (en millisecondes)
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    // Code de requête de la boîte de dialogue d'erreur Google Play Services
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    // Constante utilisée dans le callback onActivityResult
    private static final int REQUEST_CHECK_SETTINGS = 1;
    // Fournis access à la base de donnée pour renseigner la localisation
    protected LGUserDataSource userDataSource;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDataSource = new LGUserDataSource(this);
        try {
            userDataSource.open(); /** Ouverture de la base de donnée de l'utilisateur */
        } catch (SQLException sqle){
            // A failed open is only logged; the getUser call below still runs on the same data
            // source.
            Utils.logError(sqle);
        }
        // The location callbacks below read and write this shared object, not a local copy.
        Utils.loggedUser = userDataSource.getUser(); /** Récupération des informations de l'utilisateur */
    }


    @Override
    public void onConnected(Bundle bundle) {
        try{
            // getLastLocation returns null when no position is cached, so the user keeps its
            // earlier coordinates; the copied values stay in memory and are stored to the database
            // only from onLocationChanged.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Utils.loggedUser.setLatitude(mLastLocation.getLatitude());
                Utils.loggedUser.setLongitude(mLastLocation.getLongitude());
            }
            // Uses mLocationRequest, so createLocationRequest must run before the client connects,
            // as startLocationSearch arranges.
            startLocationUpdates();
        }catch (SecurityException se){
            // Without location permission both calls throw SecurityException; it is logged and no
            // updates start.
            Log.e("ERROR",se.getLocalizedMessage());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Utils.logDebug("All location settings are satisfied.");
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Utils.logDebug("Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    // Shows the system dialog; the user's answer comes back to onActivityResult
                    // under REQUEST_CHECK_SETTINGS, which starts updates on OK or finishes the
                    // activity on cancel.
                    status.startResolutionForResult(LocationActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Utils.logDebug("PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // This case is only logged; nothing retries the settings check.
                Utils.logDebug("Location settings are inadequate, and cannot be " +
                        "fixed here. Dialog not created.");
                break;
        }
    }

    @Override
    protected void onPause() {
        // Updates are removed here only when stopLocationUpdates' conditions hold, so with a zero
        // coordinate they keep running while paused.
        super.onPause();
        // Arrêt des mises à jour de localisation
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null when startLocationSearch never built a client, for example when Play services were
        // reported unavailable.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location != null){
            // Set in memory first so that createOrUpdateUser writes the new coordinates; the user
            // it returns replaces the shared one.
            Utils.loggedUser.setLatitude(location.getLatitude());
            Utils.loggedUser.setLongitude(location.getLongitude());
            try{
                Utils.loggedUser = userDataSource.createOrUpdateUser(Utils.loggedUser);
                Utils.logDebug("Mise à jour des coordonnées : lat="+Utils.loggedUser.getLatitude()+
                " long="+Utils.loggedUser.getLongitude());
            }catch (SQLException sqle){
                // The in-memory coordinates stay updated even when the database write fails, and
                // afterLocation still runs.
                CustomToast.makeText(this,"Erreur à la création de l'utilisateur", Toast.LENGTH_LONG);
            }
            /** Traitement après obtention de la position */
            afterLocation();
            /** Arrêt de la recherche d'emplacement */
            stopLocationUpdates();
        }
    }

    protected abstract void afterLocation();

    /**
     * Arrêt des mises à jour de localisation.
     */
    private void stopLocationUpdates() {
        // Updates are removed only once the client is connected and both stored coordinates are
        // non-zero; a fix at latitude 48.85, longitude 2.35 stops them after the first callback,
        // while a stored latitude or longitude of exactly 0 keeps them running.
        if ((this.mGoogleApiClient != null) && (this.mGoogleApiClient.isConnected()) && (Utils.loggedUser.getLatitude() != 0 && Utils.loggedUser.getLongitude() != 0)){
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
        }
    }

    private void startLocationUpdates() {
        Log.e("startLocationUpdates","CONNECTED");
        try{
            // Passing this as the listener routes every fix to onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest,this);
        }catch(SecurityException se){
            Utils.logError(se);
        }
    }

    protected boolean checkGooglePlayServices() {
        mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        final int errorCode = mGoogleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS shows Play services' own error dialog and returns false,
        // so startLocationSearch builds no client.
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = mGoogleApiAvailability.getErrorDialog(this, errorCode,
                    REQUEST_CODE_RECOVER_PLAY_SERVICES);
            errorDialog.show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CHECK_SETTINGS results are handled; other request codes and result codes
        // are ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user declined to change location settings, so the activity closes.
                        finish();
                        break;
                }
                break;
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection callbacks; each call replaces the previous
        // client.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for an update every 20 s, accepts them as often as every 1 s, at high-accuracy
        // priority; buildLocationSettingsRequest reuses this same request.
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Utilisation la demande de localisation actuelle toit pour construire un
     * {@link LocationSettingsRequest} qui est utilisé pour vérifier
     * si le device a tous les paramètres d'emplacement.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Reads mLocationRequest, so createLocationRequest must have run first.
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Vérifie si le device a tous les paramètres d'emplacement requis pour
     * l'emplacement demande. Sinon , une boîte de dialogue s'affiche pour permettre à l'utilisateur
     * mettre à jour les paramètres d'emplacement.
     */
    protected void checkLocationSettings() {
        // Needs both mGoogleApiClient and mLocationSettingsRequest, so buildGoogleApiClient and
        // buildLocationSettingsRequest must run before this.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
        // The settings outcome is delivered later to onResult.
        result.setResultCallback(this);
    }

    public void startLocationSearch(){
        // Reloads the stored user so the location callbacks start from the database's copy.
        if(Utils.loggedUser!=null && userDataSource!=null) Utils.loggedUser = userDataSource.getUser();
        if (checkGooglePlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
            // connect returns before the connection exists; onConnected runs later and starts the
            // updates.
            mGoogleApiClient.connect();
            buildLocationSettingsRequest();
            checkLocationSettings();
        } else {
            Log.e("ERROR", "ERROR");
        }
    }

}
