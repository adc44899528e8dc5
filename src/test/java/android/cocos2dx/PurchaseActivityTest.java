/*
 * Robolectric tests that run the purchase activity against an in-process billing service and
 * check, by the toasts it shows, how setup, the inventory query and the purchase attempt turn out.
 */
package android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	InAppBillingService play = new InAppBillingService();

	/**
	 * Registers the service for bindService, builds the activity, clicks its first content view
	 * and idles the main looper, so that the bind and the callbacks it triggers finish before any
	 * assertion.
	 */
	PurchaseActivity tap() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), play);
		PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Requires exactly these toasts, checking their count and each one's presence but not their
	 * order.
	 */
	static void assertToasts(String... texts) {
		assertEquals(texts.length, ShadowToast.shownToastCount());
		for (String text : texts) assertTrue(text, ShadowToast.showedToast(text));
	}

	@Test
	public void tapWithNothingOwnedFindsNoItemAndBuysNothing() {
		// Setup and purchase calls pass this package name to the service.
		assertEquals("com.belvaren.candyfarm2", RuntimeEnvironment.getApplication().getPackageName());
		tap();
		// With nothing owned, the service answers a buy with 1 (user cancelled).
		assertToasts("Querying Items", "In App initialise Success.", "Item not purchased", "Purchase Error");
	}

	@Test
	public void ownedItemFailsTheSignatureCheckAndIsAlreadyPurchased() {
		// The owned item fails the signature check, so the query reports an error, and
		// getBuyIntent answers 7 for an SKU already owned.
		play.own(PurchaseActivity.SKU_INAPPITEM_ID, "EnglishGrammarBookPayLoad");
		tap();
		assertToasts("Querying Items", "In App initialise Success.", "Querying Items Error.", "Item already Purchased.");
	}

	@Test
	public void noBillingServiceFailsSetup() {
		// With the bind action unbindable, bindService returns false and setup fails before any
		// service call.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		tap();
		assertToasts("Querying Items", "In App initialise Error.");
	}

	@Test
	public void otherActivityResultGoesToSuperAndShowsNothing() {
		PurchaseActivity activity = tap();
		// Resets the toast record so that only what this call shows is counted.
		ShadowToast.reset();
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertToasts();
	}
}
