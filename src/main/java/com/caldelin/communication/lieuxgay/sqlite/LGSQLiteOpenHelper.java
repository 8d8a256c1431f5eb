/*
 * Creates and versions the local SQLite file lg.db with three tables: the user profile, places
 * that came in by notification, and reviews that came in by notification. Column names are public
 * constants so that data sources can build queries and ContentValues from them. Several names
 * (_id, ville, latitude, longitude, pseudo, note, regarde) are shared across tables, so changing
 * one constant renames that column in every table that uses it. Two static helpers turn the user's
 * thumbnail Bitmap into PNG bytes for its blob column and back.
 */
package com.caldelin.communication.lieuxgay.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Base locale : l'utilisateur (table user), les lieux notifiés (table lieu) et les avis notifiés
 * (table comments). Les sources de données lisent les colonnes par leur rang : l'ordre des
 * colonnes ci-dessous est celui de leurs lectures (cursor.getX(0), getX(1)...).
 */
public class LGSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lg.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_USER = "user";
    public static final String TABLE_LIEU = "lieu";
    public static final String TABLE_COMMENTS = "comments";

    /**
     * Every table uses _id as an integer primary key, which SQLite makes an alias of the rowid.
     */
    public static final String COLUMN_ID = "_id";

    // Colonnes de la table user
    public static final String COLUMN_PSEUDO = "pseudo";
    public static final String COLUMN_VILLE = "ville";
    public static final String COLUMN_SERIE = "serie";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_NOTIFS_LIEU = "notifs_lieu";
    public static final String COLUMN_NOTIFS_AVIS = "notifs_avis";
    public static final String COLUMN_MEMBRE_ID = "membreid";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_CONNEXIONS = "connexions";
    public static final String COLUMN_MOT_DE_PASSE = "motDePasse";

    // Colonnes de la table lieu (plus _id, ville, latitude et longitude)
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ADRESSE = "adresse";
    public static final String COLUMN_TELEPHONE = "telephone";
    public static final String COLUMN_CP = "cp";
    public static final String COLUMN_IMAGE_URL = "imageURL";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_WEB_URL = "webURL";
    public static final String COLUMN_MOT_PATRON = "motPatron";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_NB_NOTES = "nbnotes";
    public static final String COLUMN_NB_COMS = "nbcoms";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_COMMENTAIRE = "commentaire";
    public static final String COLUMN_REGARDE = "regarde";

    // Colonnes de la table comments (plus _id, pseudo, note et regarde)
    public static final String COLUMN_DATE_VOTE = "datevote";
    public static final String COLUMN_AVIS = "avis";
    public static final String COLUMN_LINK = "link";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_ORIGINAL = "original";
    public static final String COLUMN_LIEU_ID = "lieuID";

    /**
     * notifs_lieu and notifs_avis are booleans kept as integers, since SQLite has no boolean type.
     * The thumbnail blob holds PNG bytes made by getBytes.
     */
    private static final String CREATE_USER = "create table " + TABLE_USER + " ("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_PSEUDO + " text, "
            + COLUMN_VILLE + " text, "
            + COLUMN_SERIE + " text, "
            + COLUMN_LATITUDE + " real, "
            + COLUMN_LONGITUDE + " real, "
            + COLUMN_NOTIFS_LIEU + " integer, "
            + COLUMN_NOTIFS_AVIS + " integer, "
            + COLUMN_MEMBRE_ID + " integer, "
            + COLUMN_THUMBNAIL + " blob, "
            + COLUMN_CONNEXIONS + " integer, "
            + COLUMN_MOT_DE_PASSE + " text);";

    /**
     * Here longitude comes before latitude, which is the reverse of the user table. Reads by
     * column position must follow this order.
     */
    private static final String CREATE_LIEU = "create table " + TABLE_LIEU + " ("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_TYPE + " integer, "
            + COLUMN_NAME + " text, "
            + COLUMN_ADRESSE + " text, "
            + COLUMN_TELEPHONE + " text, "
            + COLUMN_CP + " text, "
            + COLUMN_VILLE + " text, "
            + COLUMN_IMAGE_URL + " text, "
            + COLUMN_EMAIL + " text, "
            + COLUMN_WEB_URL + " text, "
            + COLUMN_MOT_PATRON + " text, "
            + COLUMN_NOTE + " real, "
            + COLUMN_NB_NOTES + " integer, "
            + COLUMN_LONGITUDE + " real, "
            + COLUMN_LATITUDE + " real, "
            + COLUMN_NB_COMS + " integer, "
            + COLUMN_DISTANCE + " real, "
            + COLUMN_COMMENTAIRE + " text, "
            + COLUMN_REGARDE + " integer);";

    /**
     * In this table note is an integer, while the lieu table stores it as real. datevote is also
     * kept as an integer.
     */
    private static final String CREATE_COMMENTS = "create table " + TABLE_COMMENTS + " ("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_PSEUDO + " text, "
            + COLUMN_DATE_VOTE + " integer, "
            + COLUMN_NOTE + " integer, "
            + COLUMN_AVIS + " text, "
            + COLUMN_LINK + " text, "
            + COLUMN_PHOTO + " text, "
            + COLUMN_ORIGINAL + " text, "
            + COLUMN_LIEU_ID + " integer, "
            + COLUMN_REGARDE + " integer);";

    public LGSQLiteOpenHelper(Context context) {
        // A null CursorFactory selects the default cursors. The file is created or opened only on
        // the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when lg.db does not exist yet, so later changes to the create statements
        // never reach existing files unless DATABASE_VERSION is raised.
        db.execSQL(CREATE_USER);
        db.execSQL(CREATE_LIEU);
        db.execSQL(CREATE_COMMENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: each upgrade drops the user profile, places and reviews and then
        // recreates empty tables.
        db.execSQL("drop table if exists " + TABLE_USER);
        db.execSQL("drop table if exists " + TABLE_LIEU);
        db.execSQL("drop table if exists " + TABLE_COMMENTS);
        onCreate(db);
    }

    // Bitmap -> octets PNG (null si pas d'image)
    public static byte[] getBytes(Bitmap bitmap) {
        // A null bitmap is stored as a null column value, not as an empty blob.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 100. The result is always a
        // full-fidelity copy.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    // Octets -> Bitmap (null si pas d'image)
    public static Bitmap getImage(byte[] image) {
        // Both null and a zero-length blob mean that there is no image. decodeByteArray itself
        // returns null for bytes it cannot decode.
        if (image == null || image.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
