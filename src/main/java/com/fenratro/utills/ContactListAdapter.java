/*
 * A CursorAdapter over the phone-number rows of the contacts provider, used by the SMS recipients
 * field. Filtering runs a new provider query in the background with a LIKE match on name or
 * number. Each row shows "name - number", and convertToString supplies the number that the field
 * inserts. SupportTest types "Ali" and expects "5550101, ".
 */
package com.fenratro.utills;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Offers the contacts' phone numbers to the SMS recipients field. Rows show the name and number,
 * typing filters by name or number, and picking a row inserts its number.
 */
public class ContactListAdapter extends CursorAdapter {

	/**
	 * Must include DISPLAY_NAME and NUMBER, which are looked up by column name, and _ID, which
	 * CursorAdapter requires.
	 */
	private static final String[] PEOPLE_PROJECTION = new String[] { Phone._ID, Phone.CONTACT_ID, Phone.TYPE,
			Phone.NUMBER, Phone.LABEL, Phone.DISPLAY_NAME };

	private ContentResolver contentResolver;

	public ContactListAdapter(Context context, Cursor cursor) {
		// Flag 0 registers no content observer, so the list changes only through new filter
		// queries.
		super(context, cursor, 0);
		contentResolver = context.getContentResolver();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)) + " - "
				+ convertToString(cursor));
	}

	@Override
	public String convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String selection = null;
		String[] args = null;
		if (constraint != null) {
			// Both placeholders get the same pattern, so "555" matches any number containing 555
			// and "Ali" matches any name containing Ali; with no constraint, all phone rows are
			// returned, ordered by contact id.
			selection = Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
			args = new String[] { "%" + constraint + "%", "%" + constraint + "%" };
		}
		return contentResolver.query(Phone.CONTENT_URI, PEOPLE_PROJECTION, selection, args, Phone.CONTACT_ID);
	}
}
