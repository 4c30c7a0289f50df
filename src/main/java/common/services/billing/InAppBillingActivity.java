/*
 * Runs the premium screen offering two in-app products, one that enables the can_use_facebook
 * setting and one that turns off ads, plus share and +1 buttons. onCreate starts an IabHelper;
 * when setup succeeds on the first visit recorded by AppSettings, it queries past purchases once
 * and clears that mark. The buy methods store the product id in the static current_productid and
 * launch the purchase flow. onActivityResult hands results back to the helper, which then calls
 * mPurchaseFinishedListener. Both listeners turn an owned or newly bought product into an
 * AppSettings change and a disabled "Bought" button, and onDestroy disposes the helper.
 */
package common.services.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.fenratro.R;
import com.fenratro.utills.AppSettings;

public class InAppBillingActivity extends Activity {

	private static final String TAG = "common.services.billing.inappbilling";

	private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	static final String ITEM_SKU = "com.example.buttonclick";

	IabHelper mHelper ;
	
	Context m_context ;
	private Button not_now;
	private Button no_adsBT;
    private Button buyButton;
    TextView title ;
    ImageButton share_button ;
    /**
     * Static and set just before each purchase flow starts, so the finish listener can tell which
     * product a result belongs to.
     */
    static String current_productid ;
    ImageView assistant_image;
    PlusOneButton mPlusOneButton;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.in_app_purchase);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tabs_custom_title_bar);

        title = (TextView)findViewById(R.id.task_name_tabs_title);
        title.setText("Premium");

        assistant_image = (ImageView)findViewById(R.id.imageView1);
        assistant_image.setImageResource(AppSettings.getAssistantIcon());		
        not_now = (Button)findViewById(R.id.no_thanks_BT);
		no_adsBT = (Button)findViewById(R.id.remove_adds_buyBT);
		buyButton = (Button)findViewById(R.id.facebook_buyBT);


		// show_adds false means ad removal is already recorded, so its button starts disabled.
		if(!AppSettings.show_adds)
		{
			no_adsBT.setEnabled(false);
			no_adsBT.setText("Bought");
		}
		
		share_button = (ImageButton)findViewById(R.id.share_button_IB);
		share_button.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				Intent share_intent = new Intent(Intent.ACTION_SEND);
				share_intent.setType("text/plain");
				share_intent.putExtra(Intent.EXTRA_SUBJECT, "My Android Assistant");
				share_intent.putExtra(Intent.EXTRA_TEXT, "Check out my new Scheduling Assistant!  https://play.google.com/store/apps/details?id=com.fenratro");
				startActivity(share_intent);				
			}
		});
		
		m_context = this ;
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		// Setup reports back asynchronously, and only the success branch runs the inventory query.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				

				   if (!result.isSuccess()) {
			            Log.d(TAG, "In-app Billing setup failed: " +
			                    result);
			        } else {
			        
			        	Log.d(TAG, "In-app Billing is set up OK");
			        	// The query runs on the first visit only, and the flag is cleared as soon
			        	// as the query is started, not when its result arrives; later visits rely
			        	// on the values AppSettings already saved.
			        	if(AppSettings.is_first_time_in_in_app_billing)
			        	{
				        	queryUserPurcahses();
				        	AppSettings.setIsFirstInInAppBilling(false);
			        	}
			        }				
			}
		});
		
		not_now.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		 mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);


     }


    @Override public void onResume() {
        super.onResume();

        // Refresh the state of the +1 button each time the activity receives focus.
        mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.fenratro", 0);
    }


    public void buyFacebookClick(View view) 
    {
    	// The product id is built from two AppSettings parts, and the flow uses request code
    	// 10001, against 10002 for ad removal.
    	current_productid = AppSettings.can_use_facebook_id_1+AppSettings.can_use_facebook_id_2;
        mHelper.launchPurchaseFlow(this, current_productid, 10001,        
        			mPurchaseFinishedListener, "buy_facebook");
    }
    

	public void buyNoAdsClick(View view) 
	{
		// The ad-removal id is assembled the same way, and the finish listener compares against
		// this same concatenation.
		current_productid = AppSettings.NO_ADDS_ID_1+AppSettings.NO_ADDS_ID_2;
        mHelper.launchPurchaseFlow(this, current_productid, 10002,       
				mPurchaseFinishedListener, "buy_no_ads");
	}	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Only results the helper does not handle reach the default activity handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
   
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
    					= new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isFailure()) 
            {
            	ShowToast("There seem to be a problem logging in to Google play, Please try later", Toast.LENGTH_LONG);
            } 
            else 
            {
            	// The product is chosen by comparing current_productid with the same
            	// concatenations the buy methods used; an id matching neither branch gets no
            	// message.
            	if(current_productid.equals(AppSettings.can_use_facebook_id_1+AppSettings.can_use_facebook_id_2))
            	{
            		buyButton.setEnabled(false);	
            		ShowToast("Thank you for your purchase! You can now use Facebook", Toast.LENGTH_LONG);
            		AppSettings.setCanUseFacebook(true);
            		buyButton.setText("Bought");
            	}
            	else if (current_productid.equals(AppSettings.NO_ADDS_ID_1+AppSettings.NO_ADDS_ID_2))
            	{
            		ShowToast("Thank you for your purchase! Adds will be removed from your app", Toast.LENGTH_LONG);
            		AppSettings.setIsShowAdds(false);
            		no_adsBT.setText("Bought");
            		no_adsBT.setEnabled(false);
            	}
            	
            }
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps a second dispose from running, and clearing the field afterwards
        // marks the helper as released.
        if (mHelper != null) 
        	mHelper.dispose();
        mHelper = null;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            // On failure nothing changes, so the buttons keep the state set in onCreate.
            if (!result.isFailure()) 
            {
            	boolean is_purchesed_adds = false , is_purchased_facebook = false ;
            	
            	// Each product is checked separately, so a user owning both gets both buttons
            	// marked Bought and both settings changed.
            	is_purchesed_adds = inventory.hasPurchase(AppSettings.NO_ADDS_ID_1+AppSettings.NO_ADDS_ID_2);
            	is_purchased_facebook = inventory.hasPurchase(AppSettings.can_use_facebook_id_1+AppSettings.can_use_facebook_id_2);
                
            	if(is_purchesed_adds)
            	{
            		AppSettings.setIsShowAdds(false);
            		no_adsBT.setText("Bought");
            		no_adsBT.setEnabled(false);
            	}
            	
            	if(is_purchased_facebook)
            	{
            		buyButton.setEnabled(false);	
            		buyButton.setText("Bought");
            		AppSettings.setCanUseFacebook(true);
            	}
            		
            }
        }
    };

    // Fire the event to verify if the user has purchased an item 
    private void queryUserPurcahses() {
        // Returns at once; the result arrives later in mGotInventoryListener.
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    public void ShowToast(String msg , int duration ) 
	{

		LayoutInflater inflater = getLayoutInflater();
		// Builds the custom toast from its own layout, with the assistant icon beside the message;
		// the purchase listener uses it for both failure and success messages.
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));

		 ImageView image1 = (ImageView) layout.findViewById(R.id.imageView1);
		 image1.setImageResource(AppSettings.getAssistantIcon());
		 
		 TextView text = (TextView) layout.findViewById(R.id.textToShow);
		 text.setText(msg);
	
		 Toast toast = new Toast(getApplicationContext());
		 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		 toast.setDuration(duration);
		 toast.setView(layout);
		 toast.show();
	}
    
    
}
