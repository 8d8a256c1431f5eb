/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Result). The real library
 * needs the Google Play services app of the phone, which these machines lack. A result handed to a
 * ResultCallback carries its Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
