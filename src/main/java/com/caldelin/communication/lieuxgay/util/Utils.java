package com.caldelin.communication.lieuxgay.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;

import com.caldelin.communication.lieuxgay.model.User;

public abstract class Utils
{
    private static final String TAG = "LG";

    // Utilisateur courant, partagé par toutes les activités (null avant son chargement)
    public static User loggedUser;

    public static void logError(Throwable t)
    {
        Log.e(TAG, t.toString(), t);
    }

    public static void logDebug(String message)
    {
        Log.d(TAG, message);
    }

    // Vrai si le téléphone a un réseau actif et connecté
    public static boolean hasActiveInternetConnection(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Conversion dp -> pixels
    public static int getSizeInPx(Resources resources, int dp)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }

    // Vrai si la chaîne est un entier (ce que Integer.parseInt accepte ensuite)
    public static boolean isNumeric(String s)
    {
        return s != null && s.matches("-?\\d+");
    }
}
