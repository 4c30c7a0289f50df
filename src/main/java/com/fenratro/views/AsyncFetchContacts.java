/*
 * Loads the device's contact phone numbers on a background thread into the shared static list
 * contact_phones. When loading ends, it sets is_completed_fetch on the UI thread, so other code
 * can poll that flag before reading the list.
 */
package com.fenratro.views;

import android.content.Context;
import android.os.AsyncTask;

import com.fenratro.utills.SystemUtills;

import java.util.ArrayList;

public class AsyncFetchContacts extends AsyncTask<String, Void, String>{
	
	
	Context m_context;
	public static ArrayList<String> contact_phones;
	public static ArrayList<String> contacts_emails;
	public static boolean is_completed_fetch = false;

	
	public AsyncFetchContacts(Context context){
		m_context = context;
		
	}
	  
	@Override
	protected String doInBackground(String... parms) {
		contact_phones = SystemUtills.getContactPhoneNumbers(m_context);
        return "";
	}
	
	@Override
	   protected void onPostExecute(String feed) {
		is_completed_fetch = true;
	}
}
