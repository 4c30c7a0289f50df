/*
 * Returns a new random UUID in its standard 36-character text form.
 */
package com.fenratro.utills;

import java.util.UUID;

public class UUID_Generator {
	
	public static String getUUID(){
		 return UUID.randomUUID().toString();
		
	}

}
