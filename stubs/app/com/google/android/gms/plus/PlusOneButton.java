/*
 * Stand-in for Google Play services' +1 button (a sign-in service that can't be had here). It is
 * a plain button labelled "+1".
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

	String url;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	public void initialize(String url, int activity_request_code) {
		this.url = url;
	}
}
