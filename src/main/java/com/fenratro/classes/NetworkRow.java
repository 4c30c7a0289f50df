/*
 * Plain holder pairing a title string with an int field named sourch.
 */
package com.fenratro.classes;

public class NetworkRow {

	String title;
	int sourch;
	
}
