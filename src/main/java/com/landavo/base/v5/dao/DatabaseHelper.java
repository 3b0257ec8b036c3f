package com.landavo.base.v5.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landavo.api.ro.BccUser;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles database
 */

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Both the SQLiteOpenHelper schema version and the address-book data version. Raising it makes
	 * updateDatabase copy the bundled database again.
	 */
	private static final int DB_INIT_ADDRESS_BOOK_VERSION = 99;
	/**
	 * Overwritten with the db_name resource in the constructor, and shared by all instances
	 * because it is static.
	 */
	private static String DB_NAME = "13cabs.sqlite";

	protected SQLiteDatabase db;
	private final Context myContext;

	/**
	 * Constructor
	 * <p/>
	 * Takes and keeps a reference of the passed context in order to access to
	 * the application assets and resources.
	 *
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, context.getString(R.string.db_name), null, DB_INIT_ADDRESS_BOOK_VERSION);
		DB_NAME = context.getString(R.string.db_name);
		myContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 *
	 * @throws android.database.SQLException
	 */
	public void createDatabase() throws SQLException {
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// database already exists
			this.getWritableDatabase();
			// getWritableDatabase does not assign the field db. This closes the handle that
			// checkDataBase opened, and it would throw if db were null here.
			db.close();
		} else {
			// By calling this method an empty database will be create into the
			// default system path
			// of your application so we are going to be able to overwrite that
			// database with our database.
			this.getReadableDatabase().close();
			try {
				copyDatabase();
			} catch (IOException e) {
				// An Error rather than an exception, so ordinary catch(Exception) blocks do not
				// catch it.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time
	 * you open the application.
	 *
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		// A file that exists but cannot be opened counts as missing, so it is replaced by the
		// bundled copy.
		File dbFile = myContext.getDatabasePath(DB_NAME);
		if (dbFile.exists()) {
			try {
				String myPath = dbFile.getAbsolutePath();
				db = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				db.close();
			} catch (SQLiteException e) {
				// database can't be opened
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	private void copyDatabase() throws IOException {
		// open the target db file as the output stream
		OutputStream myOutput = new FileOutputStream(myContext.getDatabasePath(DB_NAME));

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		int length;
		// read returns -1 at the end of the stream, which stops the loop. A zero-byte read would
		// also stop it.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myInput.close();
		myOutput.close();

		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(myContext);
		// Stored only after a full copy, so a failed copy causes another attempt on the next
		// update check.
		sharedPreferencesHelper.setDbAddressVersion(DB_INIT_ADDRESS_BOOK_VERSION);
	}

	public void openDatabase() throws SQLException {
		if (db == null || !db.isOpen()) {
			// Open the database
			String myPath = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
			db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	@Override
	public synchronized void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		int version = db.getVersion();
		Log.v(Params.LOG_TAG, "DatabaseHelper: Create dbversion " + version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(Params.LOG_TAG, "DatabaseHelper: Upgrade from " + oldVersion + " to " + newVersion);
	}

	public BccUser updateDatabase() throws IOException {
		// compare value between current value and database value,
		// if the current value is greater than database value then copy the new databsae
		// else do nothing
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(myContext);
		int dbAddressVersion = sharedPreferencesHelper.getDbAddressVersion();

		BccUser user = new BccUser();

		// Example: stored version 1 against 99 restores the saved login first and then copies the
		// database. Equal or higher versions do nothing and return an empty user.
		if (DB_INIT_ADDRESS_BOOK_VERSION > dbAddressVersion) {
			// load the existing login
			if (dbAddressVersion == 1) {
				try {
					user = copyLoggedInUser();
					new SharedPreferencesHelper(myContext).setLoggedInUser(user);
				} catch (Exception ignored) {
				}
			}

			// Closes the handle from the read above before the file is overwritten.
			if (db != null && db.isOpen()) {
				db.close();
			}
			copyDatabase();
		}

		return user;
	}

	private String getParameterValueFromOldDb(String param) {
		openDatabase();
		String query = "SELECT parameter_value FROM sys_parameter WHERE parameter_name = ? ";

		Cursor cursor = db.rawQuery(query, new String[]{param});

		// get result
		cursor.moveToFirst();

		// Returns "" when nothing matches. With several rows, the last one wins.
		String value = "";
		while (!cursor.isAfterLast()) {
			value = cursor.getString(0);
			cursor.moveToNext();
		}

		//Close the cursor
		cursor.close();
		return value;
	}

	private BccUser copyLoggedInUser() {
		String username = getParameterValueFromOldDb("user");
		String password = getParameterValueFromOldDb("pwd");

		BccUser user = new BccUser();
		user.username = username;
		user.password = password;

		return user;
	}
}
