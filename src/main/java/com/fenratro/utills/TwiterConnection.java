/*
 * Static entry points that each create a new TwitterUtills and pass the call to it. Each one
 * returns true whatever the delegate does.
 */
package com.fenratro.utills;

import android.content.Context;

import com.fenratro.classes.TwitterUtills;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

public class TwiterConnection {
	
	public static Twitter twitter;
	public static RequestToken requestToken;
	
	public static boolean loginToTwitter(Context m_context){
		TwitterUtills twitterUtills = new TwitterUtills();
		twitterUtills.loginToTwitter(m_context);
		return true;
	}
	
	public static boolean Tweet_to_twitter(Context m_context,String tweet,String attachment_path,boolean use_dialog){
		TwitterUtills twitterUtills = new TwitterUtills();
		twitterUtills.Tweet(m_context,tweet,attachment_path,use_dialog);
		return true;
	}
	
public static boolean getUserAccessCode(Context m_context){
		TwitterUtills twitterUtills = new TwitterUtills();
		twitterUtills.getUserAccessToken(m_context);
		return true;
	}

}
