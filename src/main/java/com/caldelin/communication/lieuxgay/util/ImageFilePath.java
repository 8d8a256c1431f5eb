/*
 * Turns a picked image Uri into a file-system path. It tries, in this order, file Uris, document
 * Uris from the external storage, downloads and media providers, and then plain content Uris. A
 * document Uri becomes either a direct path or a MediaStore query. Every query goes through
 * getDataColumn, which reads the DATA column of the first row. Unknown authorities, unknown id
 * prefixes and providers without a DATA value give null.
 */
package com.caldelin.communication.lieuxgay.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Chemin du fichier d'une image choisie (Uri file://, content:// de MediaStore ou document).
 */
public abstract class ImageFilePath
{
    // Renvoie le chemin du fichier, ou null s'il n'est pas connu
    public static String getPath(Context context, Uri uri)
    {
        if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            // A file Uri already carries the path.
            return uri.getPath();
        }

        // This check must come before the content-scheme check, because document Uris also use the
        // content scheme and would otherwise be queried as they stand.
        if (DocumentsContract.isDocumentUri(context, uri))
        {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();

            if ("com.android.externalstorage.documents".equals(authority))
            {
                // "primary:DCIM/photo.jpg"
                String[] split = docId.split(":", 2);
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" gives the external
                // storage directory plus "/DCIM/a.jpg". Other volumes return null. The split limit
                // of 2 keeps any later colons inside the path.
                if ("primary".equalsIgnoreCase(split[0]) && split.length == 2)
                {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority))
            {
                // "raw:/storage/.../photo.jpg" ou l'identifiant du téléchargement
                if (docId.startsWith("raw:"))
                {
                    // Removes the four characters of "raw:" and keeps the absolute path after
                    // them.
                    return docId.substring(4);
                }
                // Any other download id must be numeric, because Long.parseLong throws
                // NumberFormatException otherwise.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(authority))
            {
                // "image:42"
                String[] split = docId.split(":", 2);
                // Only image documents are resolved: "image:42" queries MediaStore for _ID = 42.
                // Ids with other prefixes return null.
                if ("image".equals(split[0]) && split.length == 2)
                {
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
                return null;
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            // A content Uri that is not a document is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    // Colonne DATA (chemin du fichier) de la première ligne de la requête, null si absente
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
    {
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor means the provider could not run the query.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 when the provider does not expose DATA. moveToFirst is
            // false on an empty result, and both cases give null.
            if (index >= 0 && cursor.moveToFirst())
            {
                return cursor.getString(index);
            }
            return null;
        }
        finally
        {
            // Closing in finally releases the cursor on every return path.
            cursor.close();
        }
    }
}
