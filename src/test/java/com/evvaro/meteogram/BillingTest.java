/*
 * Drives billing under Robolectric, both through the configure screen and through BillingManager
 * objects built directly, and checks the preference values each path leaves. Most tests build a
 * manager for the APP widget id and let the main looper run its queued setup. They then feed it
 * answers by calling TaskHandler.onValue, ClientSettings.onBillingSetupFinished or
 * onPurchasesUpdated directly. Finally they read back the premium, platinum, cacheBust and
 * failedVerifyPurchaseCount preferences. The tests share state only through the application
 * context's preferences.
 */
package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.core.ClientSettings;
import app.core.TaskHandler;
import app.snackbar.ActionClickListener;

/** Billing without a store (unpaid), the ad and upgrade spaces, the integrity check, the entitlement billing records and its verification rules. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Integer.MAX_VALUE is the one widget id that every preference read and write in this class
     * uses, so all tests meet the same keys.
     */
    private static final int APP = Integer.MAX_VALUE;
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Falls back to the default from the resource id that SettingsHelper maps the key to, so an
     * unset key reads as its default (premium reads "false" on a fresh start) and never as null.
     */
    private String pref(String key) {
        return SettingsHelper.getStringPreference(context, APP, key, SettingsHelper.getDefaultStringResId(context, key));
    }

    /**
     * The two flags are passed as they stand; idling the main looper afterwards runs any work the
     * constructor posted before a test feeds the manager answers.
     */
    private BillingManager manager() {
        BillingManager manager = new BillingManager(context, APP, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /** The verification server's answer for one purchase, as the tests alone give it. */
    private static void verified(BillingManager manager, String sku, String type, String answer) throws Exception {
        // The token is built from the sku, so each product gets its own token; a null answer is
        // passed straight through, which the lost-entitlement test uses as a failed verification.
        new TaskHandler(manager, sku, "token-" + sku, "com.evvaro.meteogram", type).onValue(answer == null ? null : new JSONObject(answer));
    }

    private ConfigureActivity configure() {
        // The configure intent carries APP as the widget id, and idling afterwards lets the
        // screen's posted setup run before any assertion.
        ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, APP)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return configure;
    }

    @Test
    public void theUnpaidStartShowsTheAdAndNoPurchaseButtons() {
        ConfigureActivity configure = configure();
        // livePreviewController holds the screen's BillingManager.
        BillingManager billing = configure.livePreviewController;
        assertFalse(billing.ready);
        // With no store to connect to, the manager stays not ready, records BILLING_UNAVAILABLE
        // and has no product details.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, billing.lastResponse);
        assertTrue(billing.productDetails.isEmpty());
        for (String key : new String[]{"premium", "platinum", "cacheBust"}) assertEquals("false", pref(key));
        assertFalse(MeteogramUtils.isEntitled(context, true, true));
        ViewGroup ad = configure.findViewById(R.id.ad_view);
        assertEquals(configure.getString(R.string.ad_placeholder), ((TextView) ad.getChildAt(0)).getText().toString());
        // Without product details, the upgrade button keeps its plain label and gets no click
        // listener.
        configure.selectSection("upgrade");
        shadowOf(Looper.getMainLooper()).idle();
        Button premium = configure.findViewById(R.id.premium_version_button);
        assertEquals(configure.getString(R.string.premium_version), premium.getText().toString());
        assertFalse(premium.hasOnClickListeners());
    }

    @Test
    public void aPurchaseClickWhileUnpaidStartsNoPurchase() {
        // An account is set first so that the click cannot stop at a missing-account check; it
        // must still leave no verification pending and no snackbar.
        SettingsHelper.setWidgetString(context, "accountName", "user@example.com");
        ConfigureActivity configure = configure();
        BillingManager billing = configure.livePreviewController;
        new ActionClickListener(2, configure, new SubscriptionPlan("subs_platinum", "p1m", "ren", "1 €")).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MeteogramUtils.hasAccount(context));
        assertEquals(0, billing.pendingVerifications);
        assertFalse(billing.showSnackbar);
    }

    @Test
    public void aConnectedStoreWithoutPurchasesRecordsUnpaid() {
        BillingManager manager = manager();
        // Simulates a connected store by calling the setup callback with OK; with no purchases
        // reported, the manager becomes ready and writes premium "false" and a failure count of
        // "0".
        new ClientSettings(12, manager, new BillingQueryTask(manager, 0)).onBillingSetupFinished(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.ready);
        // getPreference with a null default proves that the values were written and are not
        // defaults.
        assertEquals("false", SettingsHelper.getPreference(context, APP, "premium", null));
        assertEquals("0", SettingsHelper.getPreference(context, APP, "failedVerifyPurchaseCount", null));
    }

    @Test
    public void withoutPlayTheIntegrityCheckTakesItsErrorPath() {
        // debugMode makes the screen write a debug log, where the failed integrity check is
        // expected to leave its message.
        SettingsHelper.putPreferenceString(APP, context, "debugMode", "true");
        configure();
        assertTrue(SettingsHelper.getPreference(context, APP, "debugLog", "").contains("integrity check unavailable"));
    }

    @Test
    public void purchasesWithoutAValidSignatureAreNotVerified() throws Exception {
        BillingManager manager = manager();
        // The purchase JSON is well formed but its signature cannot verify, so the manager drops
        // the purchase.
        Purchase purchase = new Purchase("{\"productId\":\"inapp_premium\",\"purchaseToken\":\"t\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        // Even with a verification marked as pending, the unverifiable purchase leaves purchases
        // empty and premium "false".
        manager.pendingVerifications = 1;
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        assertTrue(manager.purchases.isEmpty());
        assertEquals("false", pref("premium"));
    }

    @Test
    public void aVerifiedPurchaseEntitlesOnceEveryVerificationHasAnswered() throws Exception {
        BillingManager manager = manager();
        // A counter of 2 means two answers are awaited: after the first, platinum still reads
        // "false", and only the second answer writes both flags.
        manager.verifyCounter = 2;
        verified(manager, "subs_platinum", "subs", "{\"responseOk\":true,\"assumeIsActive\":true}");
        assertEquals("false", pref("platinum"));
        verified(manager, "inapp_premium", "inapp", "{\"responseOk\":true,\"assumeIsActive\":true}");
        assertEquals("true", pref("premium"));
        assertEquals("true", pref("platinum"));
        // The platinum deep link records the subscription's sku.
        assertTrue(pref("deepLinkPlatinum").contains("sku=subs_platinum"));
        assertTrue(MeteogramUtils.isEntitled(context, false, false));
        assertTrue(MeteogramUtils.isPremiumUser(context, false));
    }

    @Test
    public void theServerDecidesWhetherAPurchaseIsActive() throws Exception {
        BillingManager manager = manager();
        long now = System.currentTimeMillis();
        manager.verifyCounter = 1;
        // The answer does not assume the purchase is active; its expiry lies 1000 ms after the
        // server's now, so the subscription counts as active and cacheBust becomes "true".
        verified(manager, "cache_01m", "subs", "{\"responseOk\":true,\"assumeIsActive\":false,\"billingSecrets\":[\"\"],\"expiryTimeMillis\":" + (now + 1000) + ",\"nowTimeMillis\":" + now + "}");
        assertEquals("true", pref("cacheBust"));

        BillingManager next = manager();
        next.verifyCounter = 1;
        // A fresh manager gets an answer with a different billingSecrets entry and no
        // assumeIsActive; the failure counter is expected at "3", while cacheBust keeps the "true"
        // written before.
        verified(next, "cache_01m", "subs", "{\"responseOk\":true,\"billingSecrets\":[\"other\"],\"expiryTimeMillis\":" + (now + 1000) + ",\"nowTimeMillis\":" + now + "}");
        assertEquals("3", pref("failedVerifyPurchaseCount"));
        assertEquals("true", pref("cacheBust"));
    }

    @Test
    public void aLostEntitlementIsKeptUntilThirtyFailedVerifications() throws Exception {
        // premium starts as "true"; a null answer then counts one failure (counter "1") but keeps
        // premium.
        SettingsHelper.putPreferenceString(APP, context, "premium", "true");
        BillingManager manager = manager();
        manager.verifyCounter = 1;
        verified(manager, "inapp_premium", "inapp", null);
        assertEquals("1", pref("failedVerifyPurchaseCount"));
        assertEquals("true", pref("premium"));

        // With the counter preset to "27", a responseOk false answer ends the entitlement: premium
        // turns "false" and the counter resets to "0".
        SettingsHelper.putPreferenceString(APP, context, "failedVerifyPurchaseCount", "27");
        manager = manager();
        manager.verifyCounter = 1;
        verified(manager, "inapp_premium", "inapp", "{\"responseOk\":false}");
        assertEquals("false", pref("premium"));
        assertEquals("0", pref("failedVerifyPurchaseCount"));
    }

    @Test
    public void aLapsedPurchaseStaysLapsedAfterTheConfigureScreenIsSaved() throws Exception {
        SettingsHelper.putPreferenceString(APP, context, "premium", "true");
        // Same starting point as the previous test, but on the screen's own manager, so that
        // saving the screen afterwards can be checked.
        SettingsHelper.putPreferenceString(APP, context, "failedVerifyPurchaseCount", "27");
        ConfigureActivity configure = configure();
        BillingManager manager = configure.livePreviewController;
        manager.verifyCounter = 1;
        verified(manager, "inapp_premium", "inapp", "{\"responseOk\":false}");
        assertEquals("false", pref("premium"));
        // Saving through main_fab after the lapse must leave the user unentitled.
        configure.findViewById(R.id.main_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MeteogramUtils.isEntitled(context, true, true));
    }

    @Test
    public void aFreeUserImportingAFileThatClaimsAPurchaseStaysUnpaid() {
        ConfigureActivity configure = configure();
        // The imported file claims all three entitlements; after saving, the user is still not
        // entitled.
        configure.importFromReader(new java.io.InputStreamReader(new java.io.ByteArrayInputStream(
                "{\"appVersionCode\":\"1913\",\"premium\":\"true\",\"platinum\":\"true\",\"cacheBust\":\"true\"}".getBytes())));
        configure.findViewById(R.id.main_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MeteogramUtils.isEntitled(context, true, true));
    }
}
