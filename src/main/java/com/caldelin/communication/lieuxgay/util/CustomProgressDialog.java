package com.caldelin.communication.lieuxgay.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Fenêtre d'attente (roue indéterminée et message) que l'utilisateur ne peut pas fermer.
 */
public class CustomProgressDialog extends ProgressDialog
{
    public CustomProgressDialog(Context context, String message)
    {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(false);
    }
}
