package com.fenratro.utills;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

/**
 * The e-mail recipients field: comma-separated, it offers the contacts' "name - address" entries
 * and inserts the picked contact's address.
 */
public class ContactsAutoComplete extends MultiAutoCompleteTextView {

	public ContactsAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTokenizer(new CommaTokenizer());
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
				SystemUtills.getNameEmailDetails(context)));
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		String entry = selectedItem.toString();
		return entry.substring(entry.lastIndexOf(" - ") + 3);
	}
}
