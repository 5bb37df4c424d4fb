package com.welsatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * One user's access to the main database. All users (application, activities, fragments,
 * dialogs) share one DataHelper through OpenHelperManager's reference count: each instance takes
 * one reference when created and gives it back in closeDataHelper(), and the helper is closed
 * when the last is given back. getDao also creates the class's table if it is missing, because a
 * pre-built database may have been copied over the file since it was opened.
 */
public class ORMOpearationDao {

	private final Context context;
	private DataHelper dataHelper;

	public ORMOpearationDao(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.dataHelper = OpenHelperManager.getHelper(this.context, DataHelper.class);
	}

	/** The DAO of a table class with an int id. Database errors are thrown unchecked. */
	public <T> Dao<T, Integer> getDao(Class<T> clazz) {
		DataHelper helper = helper();
		try {
			TableUtils.createTableIfNotExists(helper.getConnectionSource(), clazz);
			return helper.getDao(clazz);
		} catch (SQLException e) {
			throw new IllegalStateException("no DAO for " + clazz.getName(), e);
		}
	}

	/**
	 * The writable database the DAOs use, for running their writes in one transaction. The
	 * caller owns one extra reference to it: closing it (directly or through an
	 * AndroidDatabaseConnection) gives that reference back and leaves the shared database open.
	 */
	public SQLiteDatabase getSqlDatabase() {
		SQLiteDatabase db = helper().getWritableDatabase();
		db.acquireReference();
		return db;
	}

	/** Gives this instance's reference back; later calls do nothing. */
	public void closeDataHelper() {
		if (dataHelper != null) {
			dataHelper = null;
			OpenHelperManager.releaseHelper();
		}
	}

	/** The shared helper, taken again if this instance was closed and is used once more. */
	private DataHelper helper() {
		if (dataHelper == null) {
			dataHelper = OpenHelperManager.getHelper(context, DataHelper.class);
		}
		return dataHelper;
	}
}
