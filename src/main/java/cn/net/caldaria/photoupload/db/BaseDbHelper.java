/*
 * Gives each DAO subclass its own PhotoDbHelper on qdphoto.db, plus the context, created once per
 * constructed object.
 */
package cn.net.caldaria.photoupload.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDbHelper {
	private SQLiteOpenHelper helper;
	protected Context context;

	public BaseDbHelper(Context context) {
		super();
		helper = new PhotoDbHelper(context);
		this.context = context;
	}

	public SQLiteOpenHelper getHelper() {
		return helper;
	}

}
