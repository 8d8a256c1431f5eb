/*
 * Keeps a local SQLite table "comments" of review records (Commentaire) in step with objects the
 * app holds, and tracks which of them are still unseen. open() must run before any other method,
 * since every one of them uses the database it sets, and close() releases it.
 * createOrUpdateCommentaire writes a row by id, setAvisVu sets its regarde flag, and
 * getNombreNotifsAvis counts rows whose flag is still 0. getAvis reads every row back through
 * cursorToAvis. deleteNotifsAvis empties the table and resets the shared counter
 * ApplicationConstants.NOTIFS_AVIS.
 */
package com.caldelin.communication.lieuxgay.sqlite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldelin.communication.lieuxgay.model.Commentaire;
import com.caldelin.communication.lieuxgay.sqlite.LGSQLiteOpenHelper;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class LGAvisDataSource
{

	/**
	 * Null until open() assigns it.
	 */
	private SQLiteDatabase database;

	private LGSQLiteOpenHelper dbHelper;

	/**
	 * Positions match the indexes cursorToAvis reads, from 0 for _id to 9 for regarde; index 5
	 * (link) is never read back.
	 */
	private String[] allColumns =
	{"_id", "pseudo", "datevote",
			"note", "avis", "link",
			"photo", "original",
			"lieuID", "regarde"};

	public LGAvisDataSource(Context context)
	{
		dbHelper = new LGSQLiteOpenHelper(context);
	}

	public void open() throws SQLException
	{
		// The helper may create or upgrade the database file here on first use.
		database = dbHelper.getWritableDatabase();
	}

	public void close()
	{
		// After this, open() must be called again before any further read or write.
		dbHelper.close();
	}

	/**
	 * Upserts by id: it updates the row whose _id equals the object's id and, only when that
	 * changes no row, inserts the same values. A null date is stored as 0, which cursorToAvis
	 * reads back as the epoch rather than null. link is always written as an empty string.
	 */
	public void createOrUpdateCommentaire(Commentaire newAvis) throws SQLException
	{

		long insertId = -1;

		ContentValues valueAvis = new ContentValues();
		valueAvis.put("_id", newAvis.getId());
		valueAvis.put("pseudo", newAvis.getPseudo());
		valueAvis.put("datevote", newAvis.getDate() == null ? 0 : newAvis.getDate().getTime());
		valueAvis.put("note", newAvis.getNote());
		valueAvis.put("avis", newAvis.getAvis());
		valueAvis.put("link", "");
		valueAvis.put("photo", newAvis.getPhotoProfil());
		valueAvis.put("original", newAvis.getPhotoOriginale());
		valueAvis.put("lieuID", newAvis.getLieuID());
		// SQLite stores the boolean as 1 or 0, which the regarde = 0 query and cursorToAvis depend
		// on.
		valueAvis.put("regarde", newAvis.isRegarde());

		// update returns the number of rows changed, so 0 means no comment with this id exists
		// yet.
		insertId = database.update("comments", valueAvis, "_id = " + newAvis.getId(),
		                           null);

		// no existing row was updated, so insert a new one
		if (insertId == 0)
		{

			insertId = database.insert("comments", null, valueAvis);
		}
	}

	/**
	 * The where clause "1" is true for every row, so all comments are removed, not just seen ones;
	 * the counter is zeroed to match.
	 */
	public void deleteNotifsAvis()
	{
		database.delete("comments", "1", null);
		ApplicationConstants.NOTIFS_AVIS = 0;
	}

	/**
	 * Stores true as 1; an id with no row changes nothing.
	 */
	public void setAvisVu(Integer avisid)
	{
		ContentValues valueAvis = new ContentValues();
		valueAvis.put("regarde", true);
		database.update("comments", valueAvis, "_id = " + avisid, null);
	}

	/**
	 * Counts by the cursor's size over the unseen rows, so an empty table gives 0.
	 */
	public Integer getNombreNotifsAvis()
	{
		Cursor cursor = database.rawQuery("Select * from comments where regarde = 0", null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * On an empty table moveToFirst finds no row and isAfterLast is already true, so an empty list
	 * comes back.
	 */
	public ArrayList<Commentaire> getAvis()
	{
		ArrayList<Commentaire> avis = new ArrayList<Commentaire>();
		Cursor cursor = database.rawQuery("Select * from comments", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Commentaire comment = cursorToAvis(cursor);
			avis.add(comment);
			cursor.moveToNext();
		}
		cursor.close();
		return avis;
	}

	/**
	 * Reads by position under select *, so it depends on the table's column order; any nonzero
	 * regarde becomes true.
	 */
	private Commentaire cursorToAvis(Cursor cursor)
	{
		Commentaire comment = new Commentaire();
		comment.setId(cursor.getInt(0));
		comment.setPseudo(cursor.getString(1));
		comment.setDate(new Date(cursor.getLong(2)));
		comment.setNote(cursor.getInt(3));
		comment.setAvis(cursor.getString(4));
		comment.setPhotoProfil(cursor.getString(6));
		comment.setPhotoOriginale(cursor.getString(7));
		comment.setLieuID(cursor.getInt(8));
		comment.setRegarde(cursor.getInt(9) == 0 ? false : true);
		return comment;
	}
}
