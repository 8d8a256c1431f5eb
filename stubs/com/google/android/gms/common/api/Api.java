/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api). The real library
 * needs the Google Play services app of the phone, which these machines lack. An API added to a
 * GoogleApiClient (here only LocationServices.API) releases what it holds for that client when
 * the client disconnects.
 */
package com.google.android.gms.common.api;

public abstract class Api {

    /** Libère ce que l'API garde pour ce client (appelé par GoogleApiClient.disconnect()). */
    protected abstract void liberer(GoogleApiClient client);
}
