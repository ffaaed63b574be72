/*
 * ORMLite helper for the app's local SQLite database, which holds one Furniture table. The table
 * is created when the database file is first made and dropped and recreated whenever the version
 * number goes up.
 */
package com.mirazo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirazo.model.Furniture;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local database: the goods viewed recently.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "mirazo.db";
	/**
	 * Raising this runs onUpgrade, which empties the table.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// A failure is only printed, so the database still opens without the table.
			TableUtils.createTable(connectionSource, Furniture.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Upgrades keep no data: the table is rebuilt from the current Furniture class whatever
		// the old version was.
		recreateGoodsTable();
	}

	/**
	 * Dropping with errors ignored lets this run even if the table is missing; afterwards the
	 * table exists and is empty.
	 */
	public void recreateGoodsTable() {
		try {
			TableUtils.dropTable(getConnectionSource(), Furniture.class, true);
			TableUtils.createTable(getConnectionSource(), Furniture.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
