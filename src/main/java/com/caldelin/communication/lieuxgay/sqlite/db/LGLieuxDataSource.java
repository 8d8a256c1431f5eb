/*
 * Mirrors places (LieuGay) into the local SQLite table "lieu" and counts those not yet seen, in
 * the same shape as the comments store. Once open() supplies the writable database,
 * createOrUpdateLieu upserts a place by id, and setLieuVu sets its regarde flag.
 * getNombreNotifsLieux counts rows still at regarde = 0, and getLieux rebuilds every row through
 * cursorToLieu. deleteNotifsLieux clears the table and zeroes ApplicationConstants.NOTIFS_LIEU, so
 * the shared counter and the table return to empty together. close() releases the helper's
 * connection.
 */
package com.caldelin.communication.lieuxgay.sqlite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldelin.communication.lieuxgay.model.LieuGay;
import com.caldelin.communication.lieuxgay.sqlite.LGSQLiteOpenHelper;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;

import java.sql.SQLException;
import java.util.ArrayList;

public class LGLieuxDataSource
{

	/**
	 * Null until open(); every data method uses it.
	 */
	private SQLiteDatabase database;

	private LGSQLiteOpenHelper dbHelper;

	/**
	 * Positions 0 to 17 match the indexes cursorToLieu reads for the same columns.
	 */
	private String[] allColumns =
	{"_id", "type", "name", "adresse",
			"telephone", "cp", "ville",
			"imageURL", "email", "webURL", "motPatron",
			"note", "nbnotes", "longitude",
			"latitude", "nbcoms", "distance",
			"commentaire"};

	public LGLieuxDataSource(Context context)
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
	 * Upserts by id: it updates the matching row and inserts only when no row changed, so saving
	 * one place twice leaves one row. regarde is overwritten with the object's value, so a place
	 * marked seen by setLieuVu becomes unseen again if the object carries false.
	 */
	public void createOrUpdateLieu(LieuGay l) throws SQLException
	{
		long insertId = -1;

		ContentValues valueLieu = new ContentValues();
		valueLieu.put("_id", l.getId());
		valueLieu.put("type", l.getIdcat());
		valueLieu.put("name", l.getNom());
		valueLieu.put("adresse", l.getAdresse());
		valueLieu.put("telephone", l.getTelephone());
		valueLieu.put("cp", l.getCp());
		valueLieu.put("ville", l.getVille());
		valueLieu.put("imageURL", l.getImageURL());
		valueLieu.put("email", l.getEmail());
		valueLieu.put("webURL", l.getWebURL());
		valueLieu.put("motPatron", l.getMotPatron());
		valueLieu.put("note", l.getNote());
		valueLieu.put("nbnotes", l.getNbnotes());
		// cursorToLieu reads note, longitude, latitude and distance back with getFloat.
		valueLieu.put("longitude", l.getLongitude());
		valueLieu.put("latitude", l.getLatitude());
		valueLieu.put("nbcoms", l.getNbcoms());
		valueLieu.put("distance", l.getDistance());
		valueLieu.put("commentaire", l.getCommentaire());
		valueLieu.put("regarde", l.isRegarde());

		// A count of 0 changed rows means no place with this id yet.
		insertId = database.update("lieu", valueLieu, "_id = " + l.getId(), null);
		// no existing row was updated, so insert a new one
		if (insertId == 0)
		{

			insertId = database.insert("lieu", null, valueLieu);
		}
	}

	/**
	 * The where clause "1" matches every row, so all places are deleted, whether seen or not.
	 */
	public void deleteNotifsLieux()
	{
		database.delete("lieu", "1", null);
		ApplicationConstants.NOTIFS_LIEU = 0;
	}

	/**
	 * Stores true as 1; an unknown id updates nothing.
	 */
	public void setLieuVu(Integer lieuid)
	{
		ContentValues valueLieu = new ContentValues();
		valueLieu.put("regarde", true);
		database.update("lieu", valueLieu, "_id = " + lieuid, null);
	}

	/**
	 * Takes the cursor's size over the unseen rows; an empty table gives 0.
	 */
	public Integer getNombreNotifsLieux()
	{
		Cursor cursor = database.rawQuery("Select * from lieu where regarde = 0", null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * On an empty table isAfterLast is true at once and the list stays empty.
	 */
	public ArrayList<LieuGay> getLieux()
	{
		ArrayList<LieuGay> lieux = new ArrayList<LieuGay>();
		Cursor cursor = database.rawQuery("Select * from lieu", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			LieuGay lieu = cursorToLieu(cursor);
			lieux.add(lieu);
			cursor.moveToNext();
		}
		cursor.close();
		return lieux;
	}

	/**
	 * Maps by position under select *, so a change in the table's column order shifts every field.
	 * regarde is read at index 18, and any nonzero value becomes true.
	 */
	private LieuGay cursorToLieu(Cursor cursor)
	{
		LieuGay lieu = new LieuGay();
		lieu.setId(cursor.getInt(0));
		lieu.setIdcat(cursor.getInt(1));
		lieu.setNom(cursor.getString(2));
		lieu.setAdresse(cursor.getString(3));
		lieu.setTelephone(cursor.getString(4));
		lieu.setCp(cursor.getString(5));
		lieu.setVille(cursor.getString(6));
		lieu.setImageURL(cursor.getString(7));
		lieu.setEmail(cursor.getString(8));
		lieu.setWebURL(cursor.getString(9));
		lieu.setMotPatron(cursor.getString(10));
		lieu.setNote(cursor.getFloat(11));
		lieu.setNbnotes(cursor.getInt(12));
		lieu.setLongitude(cursor.getFloat(13));
		lieu.setLatitude(cursor.getFloat(14));
		lieu.setNbcoms(cursor.getInt(15));
		lieu.setDistance(cursor.getFloat(16));
		lieu.setCommentaire(cursor.getString(17));
		lieu.setRegarde(cursor.getInt(18) == 0 ? false : true);

		return lieu;
	}
}
