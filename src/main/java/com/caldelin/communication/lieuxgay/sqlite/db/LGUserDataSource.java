/*
 * Stores the app's single user profile in the SQLite table "user". After open(),
 * createOrUpdateUser overwrites every row with the given user, or inserts it when the table is
 * empty. getUser reads the profile back through cursorToUser. The thumbnail passes through
 * LGSQLiteOpenHelper.getBytes on write and getImage on read.
 */
package com.caldelin.communication.lieuxgay.sqlite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.sqlite.LGSQLiteOpenHelper;

import java.sql.SQLException;

public class LGUserDataSource
{

	/**
	 * Null until open() assigns it.
	 */
	private SQLiteDatabase database;

	private LGSQLiteOpenHelper dbHelper;

	private String[] allColumns =
	{"_id", "pseudo", "ville", "serie",
			"latitude", "longitude",
			"notifs_lieu", "notifs_avis",
			"membreid", "thumbnail", "connexions",
			"motDePasse"};

	public LGUserDataSource(Context context)
	{
		dbHelper = new LGSQLiteOpenHelper(context);
	}

	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Returns the argument unchanged when a row was updated. After an insert it returns getUser(),
	 * that is, the row as read back from the table.
	 */
	public User createOrUpdateUser(User u) throws SQLException
	{
		long insertId = -1;

		ContentValues valueUser = new ContentValues();
		valueUser.put("_id", u.getId());
		valueUser.put("pseudo", u.getPseudo());
		valueUser.put("ville", u.getVille());
		valueUser.put("serie", u.getSerie());
		valueUser.put("latitude", u.getLatitude());
		valueUser.put("longitude", u.getLongitude());
		valueUser.put("notifs_lieu", u.isNotifsLieu());
		valueUser.put("notifs_avis", u.isNotifsAvis());
		valueUser.put("membreid", u.getMembreID());
		valueUser.put("thumbnail", LGSQLiteOpenHelper.getBytes(u.getThumbnail()));
		valueUser.put("connexions", u.getConnexions());
		valueUser.put("motDePasse", u.getMdp());

		// the table holds a single user, so every row is updated
		insertId = database.update("user", valueUser, null, null);
		// Zero rows updated means the table was empty, the only case that inserts.
		if (insertId == 0)
		{

			insertId = database.insert("user", null, valueUser);
			return getUser();
		}
		else
		{
			return u;
		}
	}

	/**
	 * With several rows the loop keeps the last one; with none it returns a fresh User with
	 * default fields.
	 */
	public User getUser()
	{
		User user = new User();
		Cursor cursor = database.rawQuery("Select * from user", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			user = cursorToUser(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return user;
	}

	/**
	 * Indexes 0 to 11 follow allColumns' order; both flags become true for any nonzero value.
	 */
	private User cursorToUser(Cursor cursor)
	{
		User user = new User();
		user.setId(cursor.getLong(0));
		user.setPseudo(cursor.getString(1));
		user.setVille(cursor.getString(2));
		user.setSerie(cursor.getString(3));
		user.setLatitude(cursor.getDouble(4));
		user.setLongitude(cursor.getDouble(5));
		user.setNotifsLieu(cursor.getInt(6) == 0 ? false : true);
		user.setNotifsAvis(cursor.getInt(7) == 0 ? false : true);
		user.setMembreID(cursor.getInt(8));
		user.setThumbnail(LGSQLiteOpenHelper.getImage(cursor.getBlob(9)));
		user.setConnexions(cursor.getInt(10));
		user.setMdp(cursor.getString(11));
		return user;
	}
}
