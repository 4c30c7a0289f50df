/*
 * Keeps scheduled tasks in the TASKS table of the PersonalAssistant SQLite database through
 * SQLiteOpenHelper. Each Task maps to one row of eleven columns. Reads rebuild Task objects by
 * column position, so the column order in onCreate must match the indices used in getTask and
 * getAllTasks. Lookup, update and one of the deletes match on request_code, while deleteTask
 * matches on uuid. getMaxRequestCode reports the largest request code stored.
 */
package com.fenratro.db_handling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenratro.classes.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "PersonalAssistant";
 
    // Tasks table name
    private static final String TABLE_TASKS= "TASKS";
 
    // Tasks Table Columns names
    private static final String UUID = "uuid";
    /**
     * The order of these columns in the CREATE statement fixes the cursor indices: 0 is uuid, 1 is
     * request_code, and so on up to 10, task_name.
     */
    private static final String REQUEST_CODE = "request_code";
    private static final String ACTION = "action";
    private static final String TIME = "time";
    private static final String DAY = "day";
    private static final String RECEPIENTS = "receipients";
    private static final String BODY = "body";
    private static final String SUBJECT = "subject";
    private static final String STATUS = "status";
    private static final String REPEAT = "repeat";
    private static final String TASK_NAME 	= "task_name";
    
    
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key or unique constraint, so rows with a repeated uuid or
		// request_code can be inserted side by side.
		String CREATE_TASKS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TASKS + 
								 "(" 
								 + UUID 				+ " TEXT," 
	                             + REQUEST_CODE 		+ " INT," 
	                             + ACTION 				+ " TEXT," 
	                             + TIME 			+ " TEXT," 
	                             + DAY 					+ " TEXT," 
								 + RECEPIENTS 			+ " TEXT," 
								 + BODY 					+ " TEXT," 
								 + SUBJECT 				+ " TEXT," 
								 + STATUS 				+" TEXT," 
								 + REPEAT 				+" TEXT," 
								 + TASK_NAME 				+" TEXT" 
								 + ")";
		
        db.execSQL(CREATE_TASKS_TABLE);
        
	}

	/**
	 * Any version change discards every stored task before the table is rebuilt.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Drop tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        
        // Create tables again
        onCreate(db);
	}
	
	/**
	 * The return value of insert, which is -1 on failure, is ignored, so a failed insert goes
	 * unreported.
	 */
	public void addTask(Task task){
		SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(UUID, task.getUuid());
        values.put(REQUEST_CODE, task.getRequestCode());
        values.put(ACTION, task.getAction());
        values.put(TIME, task.getTime());
        values.put(DAY, task.getDay());
        values.put(RECEPIENTS, task.getReceipients());
        values.put(BODY, task.getBody());
        values.put(SUBJECT, task.getSubject());
        values.put(STATUS, task.getStatus());
        values.put(REPEAT, task.getRepeat());
        values.put(TASK_NAME, task.getTaskName());
        
        db.insert(TABLE_TASKS, null, values);
	}
	
	/**
	 * Returns the first row whose request_code matches. With no match, moveToFirst leaves the
	 * cursor unpositioned, so getString throws into the catch and the method returns null.
	 */
	public Task getTask(int request_code) {
        Task task;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(TABLE_TASKS, new String[] { UUID,
					REQUEST_CODE, ACTION, TIME, DAY, RECEPIENTS, BODY, SUBJECT,
					STATUS, REPEAT,TASK_NAME }, REQUEST_CODE + "=?",
					new String[] { String.valueOf(request_code) }, null, null,
					null, null);
			if (cursor != null)
				cursor.moveToFirst();

			task = new Task(cursor.getString(0), cursor.getInt(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7),
					cursor.getString(8), cursor.getString(9),cursor.getString(10));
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
	 * The caller supplies raw SQL, and values are read by position, so the query must return the
	 * eleven columns in table order, as SELECT * FROM TASKS does. An empty result gives an empty
	 * list.
	 */
	public List<Task> getAllTasks(String query) {
       
		List<Task> taskslist = new ArrayList<Task>();
       
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Task task = new Task();
            	task.setRequestCode(cursor.getInt(1));
            	task.setUuid(cursor.getString(0));
            	task.setAction(cursor.getString(2));
            	task.setTime(cursor.getString(3));
            	task.setDay(cursor.getString(4));
            	task.setReceipients(cursor.getString(5));
            	task.setBody(cursor.getString(6));
            	task.setSubject(cursor.getString(7));
            	task.setStatus(cursor.getString(8));
            	task.setRepeat(cursor.getString(9));
            	task.setTaskName(cursor.getString(10));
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
        String countQuery = "SELECT  * FROM " + TABLE_TASKS;
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }
 
    // Updating a single task
    public int updateTask(Task task) {
        // Every row sharing the task's request code is overwritten, including its uuid. The return
        // is the number of rows changed, so 0 means no row had that code.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        
        values.put(UUID, task.getUuid());
        values.put(REQUEST_CODE, task.getRequestCode());
        values.put(ACTION, task.getAction());
        values.put(TIME, task.getTime());
        values.put(DAY, task.getDay());
        values.put(RECEPIENTS, task.getReceipients());
        values.put(BODY, task.getBody());
        values.put(SUBJECT, task.getSubject());
        values.put(STATUS, task.getStatus());
        values.put(REPEAT, task.getRepeat());
        values.put(TASK_NAME, task.getTaskName());
        
        
        
        // updating row
        return db.update(TABLE_TASKS, values, REQUEST_CODE + " = ?",
                new String[] { String.valueOf(task.getRequestCode()) });
    }
 
    // Deleting a single task
    public void deleteTask(Task task) {
        // Matches on uuid, unlike updateTask and deleteTaskByRequestCode. It closes the database
        // afterwards, so the next call opens it again.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TASKS, UUID + " = ?",
                new String[] { task.getUuid() });
        db.close();
    }
    
    public void deleteTaskByRequestCode(int request_code) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TASKS, REQUEST_CODE + " = ?",
                new String[] { String.valueOf(request_code) });
    }
    
    /*
     * deleteALLTasks
     * */
    public void deleteAllTasks(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Empties the table but keeps its schema, unlike dropTable.
    	db.execSQL("delete from "+ TABLE_TASKS);
    }
    
    public int getMaxRequestCode(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// An aggregate with no GROUP BY always yields exactly one row, so the count check passes
    	// every time. With request codes 3, 7 and 12 stored, the method returns 12.
    	Cursor mCursor = db.rawQuery("SELECT MAX(request_code) AS maxRequest_Code FROM TASKS", null);
    	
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
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);

    }
    
    
}
