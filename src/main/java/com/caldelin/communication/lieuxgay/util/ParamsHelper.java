package com.caldelin.communication.lieuxgay.util;

import android.support.v4.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public abstract class ParamsHelper
{
    /**
     * Construit "nom=valeur&nom2=valeur2" (encodé en UTF-8) dans l'ordre de la liste.
     * Accepte les listes de Pair<String, String>, Pair<String, Object> et Pair brutes.
     */
    public static String getQuery(List<? extends Pair> params)
    {
        StringBuilder result = new StringBuilder();
        try
        {
            for (Pair pair : params)
            {
                if (result.length() > 0)
                {
                    result.append("&");
                }
                result.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(String.valueOf(pair.second), "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 est toujours disponible
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}
