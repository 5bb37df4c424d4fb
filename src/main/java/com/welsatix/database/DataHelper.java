package com.welsatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.solnotor.android.utils.LG;
import com.welsatix.jsonclass.CommodityDetail;
import com.welsatix.table.AdImage;
import com.welsatix.table.BlankArea;
import com.welsatix.table.BusinessInforamtion;
import com.welsatix.table.CategoryInfo;
import com.welsatix.table.CertificateImageInfo;
import com.welsatix.table.ImageInfo;
import com.welsatix.table.NetSignBusinessInfomation;
import com.welsatix.table.NetSignCertificateImageInfo;
import com.welsatix.table.NetSignImageInfo;
import com.welsatix.table.Place;
import com.welsatix.table.SearchHistory;

import java.sql.SQLException;

/**
 * ORMLite helper over one database file in the app's databases directory, by default the main
 * file DATABASE_NAME. The file may be a pre-built database copied in from res/raw (areas), so
 * every table is created if missing both when the file is created and each time it is opened,
 * and a file of another version is opened as it is instead of being refused. Write-ahead logging
 * stays off: the database is a single file, so a copy written over it is seen as a whole.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "mxsj_progject_ss.sqlite";
	private static final int DATABASE_VERSION = 1;

	/** Every @DatabaseTable class of the app. */
	private static final Class<?>[] TABLES = { Place.class, BlankArea.class, CategoryInfo.class, AdImage.class,
			SearchHistory.class, NetSignBusinessInfomation.class, NetSignImageInfo.class,
			NetSignCertificateImageInfo.class, BusinessInforamtion.class, ImageInfo.class,
			CertificateImageInfo.class, CommodityDetail.class };

	public DataHelper(Context context) {
		this(context, DATABASE_NAME);
	}

	public DataHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		createTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		createTables(connectionSource);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A copied-in file may carry any version; its tables are topped up in onOpen.
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// The helper is still opening, so the connection source can't fetch the database
		// itself: it is handed this one for the duration, as ORMLite does for onCreate.
		ConnectionSource cs = getConnectionSource();
		DatabaseConnection conn = new AndroidDatabaseConnection(db, true);
		try {
			cs.saveSpecialConnection(conn);
			try {
				createTables(cs);
			} finally {
				cs.clearSpecialConnection(conn);
			}
		} catch (SQLException e) {
			LG.e(getClass(), "could not open the tables: " + e);
		}
	}

	private void createTables(ConnectionSource cs) {
		for (Class<?> table : TABLES) {
			try {
				TableUtils.createTableIfNotExists(cs, table);
			} catch (SQLException e) {
				LG.e(getClass(), "could not create the table of " + table.getSimpleName() + ": " + e);
			}
		}
	}
}
