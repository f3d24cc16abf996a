/*
 * Ships a prebuilt SQLite file in the assets and offers static lookups over its precept table.
 * openOrCreateDatabase tries to open the file at the app's database path. If that fails, it copies
 * the asset over the file; if the stored version differs from databaseVersion, it drops the tables
 * and copies again. reopenDatabase stores its handle in the static database field that the static
 * lookups read, so it must run before them.
 */
package ru.veltavan.ukazaniya;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class PreceptsDatabase extends SQLiteOpenHelper {
	/**
	 * This is static and is overwritten by each constructor call with the context's path for
	 * precepts.sqlite.
	 */
	private static String databasePath;
	private static String databaseName = "precepts.sqlite";
	/**
	 * This is compared with the file's stored version, and a mismatch makes openOrCreateDatabase
	 * copy the asset again.
	 */
	private static int databaseVersion = 9;
	public final Context	context;
	/**
	 * This shared handle is null until reopenDatabase runs.
	 */
	public static SQLiteDatabase 	database;
	
	// table precept
	public static String tableName = "precept";		
	public static String columnTitle = "title";			//Title
	public static String columnMonth = "month";			//Month -- January, February and so on...
	public static String columnFile  = "file";			//File
	public static String columnDayOfWeek  = "dayOfWeek";//Day of week
	public static String columnDate  = "date";			//Date
	public static String columnRowId = "_id";			//Id
	public static String columnHoliday  = "holiday";	//Is holiday -- 0 -- work day, 1 -- not work day
	
	public PreceptsDatabase(Context context) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
		databasePath = context.getDatabasePath(databaseName).toString();
	}
	
	/**
	 * The id is the 1-based _id. If no row matches, moveToNext returns false and getString throws.
	 */
	public static String getFileById (int id) {
		String fileName = "";
		String query = "SELECT * FROM " + tableName + " WHERE " + columnRowId + " = " + Integer.toString(id);
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToNext();
		fileName = cursor.getString(cursor.getColumnIndex(columnFile)); // filename
		cursor.close();
		return fileName;
	}
	
	/**
	 * This reads the first row with the given title, where a holiday value of 1 gives true and any
	 * other value gives false.
	 */
	public static boolean isHoliday (String title) {
		boolean holiday = false;
		int intHoliday = 0;
		String query = "SELECT * FROM " + tableName + " WHERE " + columnTitle + " = ?";
		Cursor cursor = database.rawQuery(query, new String[] { title });
		cursor.moveToNext();
		intHoliday = cursor.getInt(cursor.getColumnIndex(columnHoliday));
		cursor.close();
		if (intHoliday == 1) holiday = true;
		else holiday = false;
		return holiday;
	}
	
	/**
	 * This takes the date from the first row whose file column equals the argument.
	 */
	public static String getDateByFile (String file) {
		String date = "";
		String query = "SELECT * FROM " + tableName + " WHERE " + columnFile + " = ?";
		Cursor cursor = database.rawQuery(query, new String[] { file });
		cursor.moveToNext();
		date = cursor.getString(cursor.getColumnIndex(columnDate));
		cursor.close();
		return date;
	}
	
	/**
	 * This takes the file from the first row with that title.
	 */
	public static String getFileByTitle (String title) {
		String file = "";
		String query = "SELECT * FROM " + tableName + " WHERE " + columnTitle + " = ?";
		Cursor cursor = database.rawQuery(query, new String[] { title });
		cursor.moveToNext();
		file = cursor.getString(cursor.getColumnIndex(columnFile));
		cursor.close();
		return file;
	}
	
	public static String[] getMonths () {
		String[] months;
		String query = "SELECT DISTINCT " + columnMonth + " FROM " + tableName + " ORDER BY " + columnRowId;
		Cursor cursor = database.rawQuery(query, null);
		// The array is sized to the cursor's count, so the loop fills every slot in the query's
		// _id order.
		months = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext();) {
			months[i] = cursor.getString(cursor.getColumnIndex(columnMonth));
			i++;
		}
		cursor.close();
		return months;
	}
		
	public SQLiteDatabase openOrCreateDatabase() throws IOException {
		SQLiteDatabase db = null;
		try{
			// Opening fails with SQLiteException when the file is missing, and the catch leaves db
			// null to trigger the copy.
			db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch(SQLiteException e) {
			//database does't exist yet.
		}
		if(db == null){
			//database does't exist yet.
			SQLiteDatabase dbCheck = getWritableDatabase();
			this.initDatabase(dbCheck);
		} else {
			int version = db.getVersion();
			// For example, a stored version of 8 against 9 leads to onUpgrade, which copies the
			// asset again.
			if (version != databaseVersion) {
	    		this.onUpgrade(db, db.getVersion(), databaseVersion);
		    }    	
		}
		// After the first-run copy db is still null, so the caller gets null in that case.
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before initDatabase writes the asset file over the same path.
		db.execSQL("DROP TABLE IF EXISTS android_metadata");
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		initDatabase(db);
	}

	
	public void initDatabase(SQLiteDatabase db) {
    	try {
    		copyDatabaseFromAssets();
    	} catch (IOException e) {
    		// A copy failure is turned into an Error, which ordinary Exception handlers do not
    		// catch.
    		throw new Error("Error copying database");
    	}
    	db.setVersion(databaseVersion);
	}
	
	public void copyDatabaseFromAssets() throws IOException{
    	//Open your local db as the input stream
    	InputStream myInput = context.getAssets().open(databaseName);
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(databasePath);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// Data moves in 1024-byte chunks until read returns -1 at the end of the asset.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }  
 
	//Reopen database
	public SQLiteDatabase reopenDatabase() {
		SQLiteDatabase db;
		// Without the CREATE flag this open throws if the file does not exist yet.
		db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
		database = db;
		return db;
	}
	 
    @Override
    public synchronized void close() {
    	// The shared static handle is closed before the helper closes its own.
    	if (database != null) {
    		database.close();
    	}
    	super.close();
    }
	
}
