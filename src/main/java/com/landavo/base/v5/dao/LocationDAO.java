/*
 * Reads and updates the State table through the db handle inherited from DatabaseHelper. Each
 * method opens the handle with openDatabase and closes it again at its end, so every call reopens
 * it.
 */
package com.landavo.base.v5.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.landavo.api.ro.State;

import java.util.ArrayList;

public class LocationDAO extends DatabaseHelper {
	private static LocationDAO _instance;

	public LocationDAO(Context context) {
		super(context);
	}

	/**
	 * Lazily creates one shared instance from the first context passed; contexts passed in later
	 * calls are ignored.
	 */
	public static LocationDAO getInstance(Context context) {
		if (_instance == null) {
			_instance = new LocationDAO(context);
		}

		return _instance;
	}

	public ArrayList<Object> getStates() {
		openDatabase();
		String query = "SELECT StateID, Name, FullName FROM State WHERE IsServiceable = 1 ORDER BY StateID";

		Cursor cursor = db.rawQuery(query, new String[]{});

		// get result
		cursor.moveToFirst();

		ArrayList<Object> states = new ArrayList<>(0);
		while (!cursor.isAfterLast()) {
			State state = new State();
			state.stateID = cursor.getInt(0);
			state.name = cursor.getString(1);
			state.fullName = cursor.getString(2);
			// The query returns only rows with IsServiceable = 1, so the flag is set directly.
			state.isServiceable = true;
			states.add(state);
			cursor.moveToNext();
		}

		//Close the cursor
		cursor.close();

		//Close the database
		db.close();

		return states;
	}

	public String getStatePhone(String state) {
		openDatabase();
		String query = "SELECT NspPhone FROM State WHERE Name = ?";
		String[] args = new String[]{state};
		Cursor cursor = db.rawQuery(query, args);

		// get result
		cursor.moveToFirst();

		// Returns an empty string when no row matches the name; with several matches, only the
		// first row's phone is used.
		String nspPhone = !cursor.isAfterLast() ? cursor.getString(0) : "";

		cursor.close();

		db.close();

		return nspPhone;
	}

	public void updateActiveStates(ArrayList<State> states) {
		openDatabase();

		ContentValues reset = new ContentValues();
		reset.put("IsServiceable", 0);
		// Clears the flag on every row with a positive StateID first, so any state missing from
		// the list ends up unserviceable.
		db.update("State", reset, "StateID > 0", new String[]{});

		for (State state : states) {
			ContentValues values = new ContentValues();
			values.put("IsServiceable", 1);
			values.put("NspPhone", state.nspPhone);
			db.update("State", values, "Name = ?", new String[]{state.name});
		}

		db.close();
	}

}
