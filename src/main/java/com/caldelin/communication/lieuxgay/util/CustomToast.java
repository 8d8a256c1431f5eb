package com.caldelin.communication.lieuxgay.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast affiché au centre de l'écran.
 */
public class CustomToast
{
    private final Toast toast;

    public CustomToast(Context context, CharSequence text, int duration)
    {
        toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show()
    {
        toast.show();
    }

    // Crée le toast centré et l'affiche aussitôt
    public static void makeText(Context context, CharSequence text, int duration)
    {
        new CustomToast(context, text, duration).show();
    }
}
