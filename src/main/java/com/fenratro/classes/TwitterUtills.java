/*
 * Drives a Twitter OAuth login and status posting through twitter4j, with the slow network calls
 * run off the UI thread in AsyncTasks. loginToTwitter builds a client from the consumer key and
 * secret in AppSettings and stores it in the static twitter field. It then starts
 * AsyncConnectToTwitter, which fetches a request token and opens its authentication URL. After the
 * static verifier is set, getUserAccessToken swaps the request token and verifier for a user
 * access token and saves it in AppSettings. Tweet works apart from that flow: it builds its own
 * client from the saved user token, posts, and logs successful posts to the history database.
 */
package com.fenratro.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenratro.utills.AppSettings;
import com.fenratro.views.SocialNetworksActivity;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtills {

	Context context;
	
	/**
	 * Shared by every instance and both token tasks. It stays null until loginToTwitter has run,
	 * so getUserAccessToken must come after it.
	 */
	public static Twitter twitter;
	
	public static RequestToken 	requestToken;
	public static AccessToken 	accessToken;
	/**
	 * Must be assigned before getUserAccessToken runs, because it is sent together with
	 * requestToken to obtain the access token.
	 */
	public static String verifier;
	
	public boolean loginToTwitter(Context m_context){
		context = m_context;
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(AppSettings.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(AppSettings.TWITTER_CONSUMER_SECRET);
		
		Configuration configuration = builder.build();
		TwitterFactory factory = new TwitterFactory(configuration);
		twitter = factory.getInstance();
		try {
			// This only queues the background task. True means the task started, not that the
			// request token was obtained, because failures inside the task never reach this
			// method.
			getAccessCode();
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * attachment_path must not be null, since the task calls equals on it. An empty string posts
	 * text only.
	 */
	public synchronized void Tweet(Context new_context, String tweet_text, String attachment_path, boolean use_dialog){
		new AsyncUpdateTwitterStatus(new_context,attachment_path,use_dialog).execute(tweet_text);
	}
	
	public synchronized void getUserAccessToken(Context new_context){
		new AsyncGetUserAccessToken(new_context).execute();
	}
	public synchronized void getAccessCode() throws Exception{
		new AsyncConnectToTwitter(context).execute();
		 
	}
	private class AsyncConnectToTwitter extends AsyncTask<String, Void, String> {
     	Context context;
     	public AsyncConnectToTwitter(Context m_Context){
     		context = m_Context;
     	}
     	 
         /**
          * getting Request Token
          * */
         protected String doInBackground(String... args) {
             try {
                 // The user's approval redirects to this callback URI once it is granted.
                 requestToken = twitter.getOAuthRequestToken("oauth://com.fenratro.views.TasksTabLayoutActivity");
            
                 if(!requestToken.equals("")){
                	 // The request token and its secret are kept in AppSettings as well as in the
                	 // static field.
                	 AppSettings.settwitterToken(requestToken.getToken());
                	 AppSettings.settwitterSecretToken(requestToken.getTokenSecret());
                 }
                 
                 return "SUC";
             } catch (Exception ex) {
                 ex.printStackTrace();
                 
                 return "FLD";
             }

         }
         
         @Override
         protected void onPostExecute(String result) {

             if(result.equals("SUC")){
            	 AppSettings.now_tab=3;
            	 // Only on success is the authentication URL handed to an ACTION_VIEW intent, so
            	 // the user approves access outside the app. On failure nothing is shown.
            	 context.startActivity(new Intent(Intent.ACTION_VIEW,
           			  Uri.parse(requestToken.getAuthenticationURL()))); 
             }   
         }
         
         @Override
         protected void onPreExecute() {
       	  	 
          }

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
     }
	
	class AsyncGetUserAccessToken extends AsyncTask<String, String, String>{

		Context m_context;
		AsyncGetUserAccessToken(Context new_context){
			m_context = new_context;
		}
		
	        @Override
	        protected String doInBackground(String... args){
	            try {
	                // This uses the static requestToken from AsyncConnectToTwitter, so both steps
	                // must run in the same process. A missing token or verifier ends in the catch
	                // and yields failure.
	                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
	                return "SUC";
	            } catch (Exception e) {
	                e.printStackTrace();
	                return "FLD";
	            }
	        }

	        @Override
	        protected void onPostExecute(String result){
	            if(result.equals("SUC")){
	            	// Persists the user token pair. AsyncUpdateTwitterStatus later builds its
	            	// AccessToken from AppSettings.twitter_user_token and
	            	// twitter_user_secret_token.
	            	AppSettings.set_twitter_user_token(accessToken.getToken());
	            	AppSettings.set_twitter_user_secret_token(accessToken.getTokenSecret());

	            	AppSettings.setIsConnectedToTwitter(true);
	            	
	            	AppSettings.set_is_connected_to_tw_first_time(true);
	            	AppSettings.is_set_spinner_on_twitter=true;
	            }
	        }
	   
	}
	
	class AsyncUpdateTwitterStatus extends AsyncTask<String, String, String>{

		ProgressDialog pDialog;
		Context m_context;
		boolean usedialog;
		String attachment;
		SocialNetworksActivity socialNetworksActivity;
		
		AsyncUpdateTwitterStatus(Context new_context,String attachment_path,boolean use_dialog){
			m_context = new_context;
			usedialog = use_dialog;
			attachment= attachment_path;
			// This instance exists only so onPostExecute can call getResultFromTWPost on it.
			socialNetworksActivity = new SocialNetworksActivity();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			if(usedialog){
				pDialog = new ProgressDialog(m_context);
				pDialog.setMessage("Updating to twitter...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		protected String doInBackground(String... args){
            Log.d("Tweet Text", "> " + args[0]);
            
            try {
            	// A separate client is built here instead of the static twitter field. Posting
            	// therefore needs only the saved user token, not a login run in this process.
            	ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
                configurationBuilder.setOAuthConsumerKey(AppSettings.TWITTER_CONSUMER_KEY);
                configurationBuilder.setOAuthConsumerSecret(AppSettings.TWITTER_CONSUMER_SECRET);

                Configuration configuration = configurationBuilder.build();
                Twitter twitter = new TwitterFactory(configuration).getInstance();
                
                // user access token saved after login
                AccessToken accessToken = new AccessToken(AppSettings.twitter_user_token, AppSettings.twitter_user_secret_token);
                
                twitter.setOAuthAccessToken(accessToken);
                StatusUpdate status_update = new StatusUpdate(args[0]);
                
                // An empty path skips the media upload and posts the text alone.
                if(!attachment.equals("")){
                	File file =new File(attachment);
                	status_update.setMedia(file);
                }
                
                twitter.updateStatus(status_update);
                // Runs only after updateStatus returns, so failed posts leave no history row. The
                // row has action "SOCIAL_NETWORKS_TW", the current epoch milliseconds as text, the
                // tweet text, and "Success".
                AppSettings.history_db.addTask(new HistoryTask("SOCIAL_NETWORKS_TW", 
        				String.valueOf(System.currentTimeMillis()), ""
        				, args[0]  , "", "Success", "", ""));
                
                return "SUC";
                
            } catch (TwitterException e) {
                // Only TwitterException is turned into the failure result. Other exceptions leave
                // doInBackground uncaught.
                Log.d("Twitter Update Error", e.getMessage());
                return "FLD";
            }
		}
		
		protected void onPostExecute(String result) {
			// The result goes to getResultFromTWPost only when a dialog was used. Otherwise the
			// success or failure string is dropped.
			if(usedialog){
				pDialog.dismiss();
				socialNetworksActivity.getResultFromTWPost(result,m_context);
				
			}
		}
	}
	
}
