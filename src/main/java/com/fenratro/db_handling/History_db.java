/*
 * Records past actions in the TASKS_HISTORY table of the tasksHistoryDB SQLite database through
 * SQLiteOpenHelper. Each row has an auto-assigned integer id and eight text fields. HistoryTask
 * objects are rebuilt by column position, so the onCreate column order must match the indices in
 * getTask and getAllTasks. Every lookup, update and delete matches on id.
 */
package com.fenratro.db_handling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenratro.classes.HistoryTask;

import java.util.ArrayList;
import java.util.List;

public class History_db extends SQLiteOpenHelper {

	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "tasksHistoryDB";
 
    // Tasks history table name
    private static final String TABLE_TASKS_HISTORY= "TASKS_HISTORY";
 
    // Tasks Table Columns names
    private static final String KEY_ID = "id";
    private static final String ACTION = "action";
    private static final String TIME = "time";
    private static final String RECEPIENTS = "receipients";
    private static final String BODY = "body";
    private static final String SUBJECT = "subject";
    private static final String STATUS = "status";
    private static final String EXTRA_DATA_1 = "extra_data_1";
    private static final String EXTRA_DATA_2 = "extra_data_2";
    
    
    
    public History_db(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT makes SQLite give each insert an id larger than any id used before, so ids
		// freed by deletes are not handed out again.
		String CREATE_TASKS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TASKS_HISTORY + 
								 "(" + KEY_ID + " integer primary key autoincrement," 
	                             + ACTION 				+ " TEXT," 
	                             + TIME 				+ " TEXT," 
								 + RECEPIENTS 			+ " TEXT," 
								 + BODY 				+ " TEXT," 
								 + SUBJECT 				+ " TEXT," 
								 + STATUS 				+ " TEXT," 
								 + EXTRA_DATA_1 		+ " TEXT," 
								 + EXTRA_DATA_2 	 	+ " TEXT" 
								 + ")";
		
		// Echoes the schema statement to standard output before running it.
		System.out.println(CREATE_TASKS_TABLE);
        db.execSQL(CREATE_TASKS_TABLE);
        
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Drop tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS_HISTORY);
        
        // Create tables again
        onCreate(db);
	}
	
	/**
	 * The id is left out so SQLite assigns it. The caller's id value is not stored.
	 */
	public void addTask(HistoryTask task){
		
		SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ACTION, task.getAction());
        values.put(TIME, task.getTime());
        values.put(RECEPIENTS, task.getReceipients());
        values.put(BODY, task.getBody());
        values.put(SUBJECT, task.getSubject());
        values.put(STATUS, task.getStatus());
        values.put(EXTRA_DATA_1, task.getExtra_data1());
        values.put(EXTRA_DATA_2, task.getExtra_data2());
        
        db.insert(TABLE_TASKS_HISTORY, null, values);
        
	}
	
	/**
	 * Returns the row with this id, or null if none matches, because reading an unpositioned
	 * cursor throws into the catch. Column 0 is the id and columns 1 to 8 are the fields.
	 */
	public HistoryTask getTask(int id) {
        HistoryTask task;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(TABLE_TASKS_HISTORY, new String[] { KEY_ID, ACTION, TIME, RECEPIENTS, BODY, SUBJECT,
					STATUS, EXTRA_DATA_1, EXTRA_DATA_2 }, KEY_ID + "=?",
					new String[] { String.valueOf(id) }, null, null,
					null, null);
			if (cursor != null)
				cursor.moveToFirst();

			task = new HistoryTask(cursor.getString(1), cursor.getString(2), cursor.getString(3),
			cursor.getString(4), cursor.getString(5),cursor.getString(6), cursor.getString(7), cursor.getString(8));
			task.setId(cursor.getInt(0));
		} catch (Exception e) {
			e.printStackTrace();
			task = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
        
        // return task
        return task;
    }
	
	
	/**
	 * Values are read by position, so the raw query must return id followed by the eight fields in
	 * table order, as SELECT * FROM TASKS_HISTORY does.
	 */
	public List<HistoryTask> getAllTasks(String query) {
       
		List<HistoryTask> taskslist = new ArrayList<HistoryTask>();
       
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	HistoryTask task = new HistoryTask();
            	
            	task.setId(cursor.getInt(0));
            	task.setAction(cursor.getString(1));
            	task.setTime(cursor.getString(2));
            	task.setReceipients(cursor.getString(3));
            	task.setBody(cursor.getString(4));
            	task.setSubject(cursor.getString(5));
            	task.setStatus(cursor.getString(6));
            	task.setExtra_data1(cursor.getString(7));
            	task.setExtra_data2(cursor.getString(8));
                // Adding task to list
            	taskslist.add(task);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        // return task list
        return taskslist;
    }
 
    
    public int getTasksCount() {
        // Counts rows by loading the whole table into a cursor and reading its row count.
        String countQuery = "SELECT  * FROM " + TABLE_TASKS_HISTORY;
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }
 
    // Updating a single task
    public int updateTask(HistoryTask task) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        
        
        // The id is written back with the same value used in the WHERE clause, so the row keeps
        // its id. The return is 0 when no row has that id.
        values.put(KEY_ID, task.getId());
        values.put(ACTION, task.getAction());
        values.put(TIME, task.getTime());
        values.put(RECEPIENTS, task.getReceipients());
        values.put(BODY, task.getBody());
        values.put(SUBJECT, task.getSubject());
        values.put(STATUS, task.getStatus());
        values.put(EXTRA_DATA_1, task.getExtra_data1());
        values.put(EXTRA_DATA_2, task.getExtra_data2());

        // updating row
        return db.update(TABLE_TASKS_HISTORY, values, KEY_ID + " = ?",
                new String[] { String.valueOf(task.getId()) });
    }
 
    // Deleting a single task
    public void deleteTask(HistoryTask task) {
        // It closes the database afterwards, so the next call opens it again.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TASKS_HISTORY, KEY_ID + " = ?",
                new String[] { String.valueOf(task.getId()) });
        db.close();
    }
    
    public void deleteTaskById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TASKS_HISTORY, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
    }
    
    /*
     * deleteALLTasks
     * */
    public void deleteAllTasks(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Empties the table but keeps its schema. The AUTOINCREMENT counter is kept too, so new
    	// ids continue past the old ones.
    	db.execSQL("delete from "+ TABLE_TASKS_HISTORY);
    }
    
    public int getMaxId(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// The aggregate always yields one row. With ids 1, 2 and 5 stored it returns 5, even if a
    	// row with id 6 existed earlier and was deleted.
    	Cursor mCursor = db.rawQuery("SELECT MAX(id) AS maxRequest_Code FROM TASKS_HISTORY", null);
    	
    	int max_request_code=0;
    	if (mCursor.getCount() > 0) {
    	    mCursor.moveToFirst();
    	    max_request_code = mCursor.getInt(mCursor.getColumnIndex("maxRequest_Code"));
    	   
    	}
    	mCursor.close();
    	return max_request_code;
    }
    
    /**
     * Removes the table and its rows without creating it again.
     */
    public void dropTable(){
    	SQLiteDatabase db = this.getWritableDatabase();
        // Drop tables
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS_HISTORY);

    }
    
    
}
