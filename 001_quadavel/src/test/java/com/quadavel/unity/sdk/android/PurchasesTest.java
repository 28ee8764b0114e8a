/*
 * Tests the Unity purchase interface against StandInStore. The store signs purchases only after
 * acceptPayments, using either storeKeys or otherKeys. The game's key is storeKeys' public key
 * unless a test swaps it, so a signature made with otherKeys fails verification. Results are read
 * back as the messages Unity was sent.
 */
package com.quadavel.unity.sdk.android;

import static com.quadavel.unity.sdk.android.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.quadavel.android.billing.StandInStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Both RSA key pairs are generated on the first setUp and reused for as long as the static
     * fields keep them.
     */
    private static KeyPair storeKeys;
    private static KeyPair otherKeys;
    private String gameKey;

    @Before
    public void setUp() throws Exception {
        if (storeKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            storeKeys = generator.generateKeyPair();
            otherKeys = generator.generateKeyPair();
        }
        // NO_WRAP gives one line of Base64, the form IabHelper decodes with Base64.DEFAULT.
        gameKey = Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP);
        installStore();
        launch(ArioUnityPlayerActivity.class);
    }

    /** Unity opens the purchase activity; Android runs it and the store's buy screen it opens. */
    private void purchase(String sku, boolean consume) throws Exception {
        // The arguments are the GameObject, the callback names for bought, buyFailed, consumed and
        // consumeFailed, then the SKU, the game's key and whether to consume.
        ArioInAppPurchaseInterface.OpenActivityForPurchase("Shop", "bought", "buyFailed", "consumed", "consumeFailed", sku, gameKey, consume);
        Activity purchase = runStarted();
        // A purchase activity that already finished, for example after an immediate failure, has
        // no buy screen to answer.
        if (!purchase.isFinishing()) {
            answer(purchase, ArioPurchaseActivity.RC_REQUEST);
        }
    }

    private void query(String skus) throws Exception {
        ArioInAppPurchaseInterface.QueryInventoryInfo("Shop", "bought", "skuList", skus, gameKey);
        runStarted();
    }

    @Test
    public void buysWhatTheStoreWasPaidFor() throws Exception {
        StandInStore.of(app()).acceptPayments(storeKeys.getPrivate());
        purchase("coins_100", false);
        // A bought message carries "sku,token", where the store's token embeds the SKU and a
        // number.
        assertTrue(lastUnity(), lastUnity().matches("Shop\\|bought\\|coins_100,token-coins_100-\\d+"));
    }

    @Test
    public void unpaidOrUnverifiedPurchasesFail() throws Exception {
        // Without acceptPayments the store takes no payment, so the purchase fails with an empty
        // "," payload.
        purchase("coins_100", false);
        assertEquals("Shop|buyFailed|,", lastUnity());
        // A signature made with otherKeys does not verify under storeKeys' public key.
        StandInStore.of(app()).acceptPayments(otherKeys.getPrivate());
        purchase("no_ads", false);
        assertEquals("Shop|buyFailed|,", lastUnity());
    }

    @Test
    public void anOwnedItemIsReportedAsBought() throws Exception {
        StandInStore.of(app()).acceptPayments(storeKeys.getPrivate());
        purchase("coins_100", false);
        // The second purchase takes the already-owned path and is expected to send exactly the
        // same message as the first.
        purchase("coins_100", false);
        assertEquals(2, unity().size());
        assertEquals(unity().get(0), unity().get(1));
    }

    @Test
    public void consumesTheLastPurchaseOnce() throws Exception {
        StandInStore.of(app()).acceptPayments(storeKeys.getPrivate());
        purchase("coins_100", false);
        purchase("coins_100", true);
        // Consuming sends the bought payload to the consumed callback. A further consume of the
        // same SKU is expected to fail.
        assertEquals(lastUnity(), unity().get(0).replace("bought", "consumed"));
        purchase("coins_100", true);
        assertEquals("Shop|consumeFailed|,", lastUnity());
    }

    @Test
    public void queriesTheOwnedItems() throws Exception {
        query("coins_100,no_ads");
        // With nothing owned, the list sent to Unity is empty.
        assertEquals(Arrays.asList("Shop|skuList|"), unity());
        StandInStore.of(app()).acceptPayments(storeKeys.getPrivate());
        purchase("no_ads", false);
        query("coins_100,no_ads");
        // The query sends the owned item's details and then repeats the bought message for it, so
        // message 3 equals the purchase's message 1.
        assertTrue(unity().get(2), unity().get(2).startsWith("Shop|skuList|[{\"productId\":\"no_ads\""));
        assertEquals(unity().get(1), unity().get(3));
    }

    @Test
    public void aFailedQueryGoesToTheErrorCallback() throws Exception {
        StandInStore.of(app()).acceptPayments(storeKeys.getPrivate());
        purchase("no_ads", false);
        // Swapping in otherKeys' public key makes the owned purchase fail verification, so the
        // query fails with -1003.
        gameKey = Base64.encodeToString(otherKeys.getPublic().getEncoded(), Base64.NO_WRAP);
        ArioInAppPurchaseInterface.setErrorCallbackName("onError");
        query("no_ads");
        // The error text ends with getResponseDesc's form for -1003.
        assertEquals("Shop|onError|Error refreshing inventory. (response: -1003:Purchase signature verification failed)", lastUnity());
    }

    @Test
    public void withoutTheStoreNothingIsBoughtOrRated() throws Exception {
        // Removing the package makes the store checks fail. The purchase is refused before any
        // bind, with a toast.
        shadowOf(app().getPackageManager()).deletePackage("com.quadavel.android");
        assertFalse(ArioInAppPurchaseInterface.IsStorePackageInstalled());
        assertFalse(ArioInAppPurchaseInterface.Rate("7"));
        purchase("coins_100", false);
        assertEquals("Shop|buyFailed|ArioIsNotInstalled", lastUnity());
        assertEquals("ARIO is Not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratesInTheStore() {
        assertTrue(ArioInAppPurchaseInterface.IsStorePackageInstalled());
        assertTrue(ArioInAppPurchaseInterface.Rate("7"));
        Intent review = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.quadavel.android", review.getPackage());
        assertEquals("https://ariogames.ir/review?id=7", review.getDataString());
        assertEquals(app().getPackageName(), ArioInAppPurchaseInterface.GetPackageNameFromJava());
    }

    @Test
    public void sendsEmailAndToasts() {
        ArioInAppPurchaseInterface.SendEmail("help@example.com", "Hi", "Body");
        // The email intent is wrapped inside the started intent's EXTRA_INTENT.
        Intent email = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        ArioInAppPurchaseInterface.ToastMaker("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
