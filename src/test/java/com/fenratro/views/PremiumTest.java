/*
 * Robolectric tests of the premium purchase screen and of the home screen's ad layout. The home
 * helper seeds saved preferences and the AppSettings static flags, then builds HomeActivity. The
 * tests then read that shared static state to see whether a purchase or a failed purchase changed
 * it. The ad check reads the layout rule of the new-task button, not any ad view.
 */
package com.fenratro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenratro.R;
import com.fenratro.utills.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The premium screen against the billing stand-in, and the ads that show until no-ads is bought. */
public class PremiumTest extends AppTestBase {

	/**
	 * Builds a home screen for a user with the given entry count. commit() runs before new
	 * AppSettings(app), so the name and count are already stored when the settings object is
	 * built. The joke and tip flags are also set before the activity starts.
	 */
	private HomeActivity home(int entries) {
		prefs.edit().putString("user_name", "Dana").putInt("app_entries", entries).commit();
		new AppSettings(app);
		AppSettings.setIsJokeTold(true);
		AppSettings.setIsTipTold(true);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void premiumScreenAnswersUnpaidToBothBuyButtons() {
		HomeActivity home = home(4);
		home.findViewById(R.id.no_adsIV).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The premium screen is built from the exact intent the no-ads icon started, so any extras
		// it carries reach the billing activity.
		Activity premium = Robolectric.buildActivity(common.services.billing.InAppBillingActivity.class, intent).setup().get();
		assertEquals("Premium", text(premium, R.id.task_name_tabs_title));

		premium.findViewById(R.id.remove_adds_buyBT).performClick();
		// With no store purchase in place, each buy button only shows the login-problem toast and
		// leaves its flag untouched: ads stay on and Facebook stays locked.
		assertEquals("There seem to be a problem logging in to Google play, Please try later", toastText());
		assertTrue(AppSettings.show_adds);
		premium.findViewById(R.id.facebook_buyBT).performClick();
		assertEquals("There seem to be a problem logging in to Google play, Please try later", toastText());
		assertFalse(AppSettings.can_use_facebook);
		// A failed purchase must not disable the button, so the user can try again.
		assertTrue(premium.findViewById(R.id.facebook_buyBT).isEnabled());

		premium.findViewById(R.id.share_button_IB).performClick();
		Intent share = shadowOf(premium).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.fenratro"));
		assertEquals("+1", text(premium, R.id.plus_one_button));
		premium.findViewById(R.id.no_thanks_BT).performClick();
		assertTrue(premium.isFinishing());
	}

	@Test
	public void aProductPaidAtTheStoreDisablesItsButton() throws Exception {
		Activity premium = buyFacebook();
		Button facebook = premium.findViewById(R.id.facebook_buyBT);
		assertFalse(facebook.isEnabled());
		assertEquals("Bought", facebook.getText().toString());
		assertTrue(AppSettings.can_use_facebook);
		// Only the product that was paid is disabled and marked Bought; the no-ads button stays
		// enabled.
		assertTrue(premium.findViewById(R.id.remove_adds_buyBT).isEnabled());
		assertFalse(AppSettings.is_first_time_in_in_app_billing);
	}

	private static int bottomRule(HomeActivity home) {
		// getRules() holds 0 for a rule that is not set. A rule added without an anchor holds a
		// non-zero value, so non-zero here means the button is pinned to the bottom of the parent.
		return ((RelativeLayout.LayoutParams) home.findViewById(R.id.button_new_task).getLayoutParams())
				.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM];
	}

	@Test
	public void adsShowFromTheSecondEntryUntilNoAdsIsBought() {
		// With 0 entries the button is pinned to the bottom, so no ad is shown. With 1 entry the
		// rule is cleared, so the ad is shown. Once setIsShowAdds(false) is set, a fresh home
		// screen, still at 1 entry, pins the button again.
		assertNotEquals(0, bottomRule(home(0)));
		assertEquals(0, bottomRule(home(1)));
		AppSettings.setIsShowAdds(false);
		assertNotEquals(0, bottomRule(Robolectric.buildActivity(HomeActivity.class).setup().get()));
	}
}
