/*
 * Hands background results back to the screens and the billing state, choosing the branch by m.
 * With m=4 the value is a geocoded LocationInfo: a null answer retries geocoding at most once
 * through the shared executor, and a non-null one is filled from the Place and handed to whichever
 * activity is still alive. With m=5 the value is the verification server's JSON answer for one
 * purchase, which is checked, turned into consume, acknowledge and active flags by k or l, and
 * then drives consumeAsync, acknowledgePurchase and a final BillingManager.updateState. Targets
 * are held through WeakReferences, so a result for a destroyed screen or manager is dropped.
 */
package app.core;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.evvaro.meteogram.BillingManager;
import com.evvaro.meteogram.BillingResponseListener;
import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.GeocodeTask;
import com.evvaro.meteogram.LocationInfo;
import com.evvaro.meteogram.MeteogramUtils;
import com.evvaro.meteogram.MyApplication;
import com.evvaro.meteogram.MyPlacePickerActivity;
import com.evvaro.meteogram.OffloadPolicyBuilder;
import com.evvaro.meteogram.ResultCallback;
import com.evvaro.meteogram.SettingsHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's roles of the merged P0.n_2, which hands a background result on: m=4 delivers a
 * geocoded place to the configure screen or the place picker; m=5 applies the purchase
 * verification server's answer to the BillingManager (consume, acknowledge, updateState).
 */
public final class TaskHandler implements ResultCallback {
    /**
     * Selects the branch in onValue: 4 for place delivery, 5 for purchase verification; the
     * meaning of n, o, p and q depends on it.
     */
    public final int m;
    /**
     * With m=5, a WeakReference to the BillingManager; with m=4, a WeakReference to the configure
     * screen, or null when the picker constructor was used.
     */
    public Object n;
    /**
     * With m=5, the product id used for routing in onValue; with m=4, a WeakReference to the place
     * picker, or null when the configure constructor was used.
     */
    public Object o;
    /**
     * With m=5, the purchase token passed to consume and acknowledge; with m=4, the Place whose
     * details are copied into the result.
     */
    public Object p;
    /**
     * With m=5, the product type ("inapp" or "subs") chosen first in onValue; with m=4, the
     * geocoding query reused for a retry, or null when no retry is allowed.
     */
    public Object q;

    public TaskHandler(BillingManager billingManager, String productId, String purchaseToken, String details, String productType) {
        m = 5;
        n = new WeakReference<>(billingManager);
        o = productId;
        p = purchaseToken;
        q = productType;
    }

    public TaskHandler(ConfigureActivity activity, Place place, GeocodeTask query) {
        m = 4;
        n = new WeakReference<>(activity);
        p = place;
        q = query;
    }

    public TaskHandler(MyPlacePickerActivity activity, Place place, GeocodeTask query) {
        m = 4;
        o = new WeakReference<>(activity);
        p = place;
        q = query;
    }

    /**
     * Reads a one-time purchase record into three flags: primaryFormatSupported means consume it,
     * secondaryOffloadSupported means acknowledge it, tertiaryOffloadSupported means the
     * entitlement is active. A missing field reads as -1, and assumeActive overrides every state
     * check.
     */
    public static OffloadPolicyBuilder k(JSONObject purchase, boolean consumable, boolean assumeActive) {
        int acknowledgementState = -1;
        int purchaseState;
        int consumptionState;
        try {
            purchaseState = purchase.getInt("purchaseState");
        } catch (JSONException e) {
            purchaseState = -1;
        }
        try {
            consumptionState = purchase.getInt("consumptionState");
        } catch (JSONException e) {
            consumptionState = -1;
        }
        try {
            acknowledgementState = purchase.getInt("acknowledgementState");
        } catch (JSONException e) {
        }
        OffloadPolicyBuilder result = new OffloadPolicyBuilder();
        // Only a purchaseState of exactly 1 makes the purchase inactive, so a missing state (-1)
        // counts as active; for example purchaseState 1 with assumeActive false gives active
        // false.
        boolean active = assumeActive || purchaseState != 1;
        result.tertiaryOffloadSupported = active;
        // Non-consumables are only consumed once they are no longer active
        if ((consumable || !active) && (assumeActive || consumptionState == 0)) {
            result.primaryFormatSupported = true;
        }
        // Acknowledgement is only asked for when consumption is not, so a single record never
        // triggers both; example: non-consumable, purchaseState 0, consumptionState 0,
        // acknowledgementState 0 gives active true, no consume, acknowledge true.
        if (!result.primaryFormatSupported && (assumeActive || acknowledgementState == 0)) {
            result.secondaryOffloadSupported = true;
        }
        return result;
    }

    /**
     * Reads a subscription record; it never sets primaryFormatSupported, so subscriptions are only
     * acknowledged, never consumed.
     */
    public static OffloadPolicyBuilder l(JSONObject subscription, boolean assumeActive) {
        int acknowledgementState;
        try {
            acknowledgementState = subscription.getInt("acknowledgementState");
        } catch (JSONException e) {
            acknowledgementState = -1;
        }
        OffloadPolicyBuilder result = new OffloadPolicyBuilder();
        if (assumeActive || acknowledgementState == 0) {
            result.secondaryOffloadSupported = true;
        }
        Long expiryTime = null;
        Long nowTime = null;
        try {
            expiryTime = subscription.getLong("expiryTimeMillis");
        } catch (JSONException e) {
        }
        try {
            nowTime = subscription.getLong("nowTimeMillis");
        } catch (JSONException e) {
        }
        // Active when assumeActive is set or both times are present with expiry strictly after
        // now; example: expiry 2000 and now 1000 give true, equal values or a missing field give
        // false.
        result.tertiaryOffloadSupported = !assumeActive && (expiryTime == null || nowTime == null || expiryTime.longValue() <= nowTime.longValue()) ? false : true;
        return result;
    }

    @Override
    public void onValue(Object value) {
        // The fields are copied to locals and cast per branch, since their types differ between
        // the two modes.
        Object secondary = o;
        Object target = n;
        boolean subscriptionActive = false;
        switch (m) {
            case 4:
                {
                    LocationInfo locationInfo = (LocationInfo) value;
                    Reference configureRef = (WeakReference) target;
                    Reference pickerRef = (WeakReference) secondary;
                    if (configureRef != null || pickerRef != null) {
                        Place place = (Place) p;
                        // A null answer means geocoding failed; a retry is only attempted when a
                        // query was kept and geocoding is enabled in settings.
                        if (locationInfo == null) {
                            GeocodeTask query = (GeocodeTask) q;
                            if (query != null) {
                                MyApplication app = MyApplication.instance;
                                if (SettingsHelper.isGeocodingEnabled(app)) {
                                    String type = query.mode;
                                    boolean isAddress = type.equals("address");
                                    int requestCode = query.requestCode;
                                    GeocodeTask task;
                                    // The retry task is rebuilt from the query's mode: "address"
                                    // reuses the address text, "latlng" the coordinates and
                                    // chance; any other mode gives no task.
                                    if (isAddress) {
                                        String address = query.address;
                                        task = new GeocodeTask(app, address, requestCode);
                                    } else if (type.equals("latlng")) {
                                        double longitude = query.longitude;
                                        float precise = query.chance;
                                        double latitude = query.latitude;
                                        task = new GeocodeTask(app, latitude, longitude, requestCode, precise);
                                    } else {
                                        task = null;
                                    }
                                    if (task != null) {
                                        // Resolve the place first, then deliver it through a new handler
                                        TaskHandler callback = configureRef != null
                                                ? new TaskHandler((ConfigureActivity) configureRef.get(), place, null)
                                                : new TaskHandler((MyPlacePickerActivity) pickerRef.get(), place, null);
                                        // The callback runs on the main thread through
                                        // ServiceHolder's handler; because it was built with a
                                        // null query, a second failure goes straight to the
                                        // picker-closing path instead of retrying again.
                                        ServiceHolder.getInstance().executeTask(task, callback);
                                        return;
                                    }
                                }
                            }
                            // Nothing found: the picker closes without a change.
                            MyPlacePickerActivity picker = pickerRef != null ? (MyPlacePickerActivity) pickerRef.get() : null;
                            if (picker != null) {
                                picker.finish();
                            }
                            return;
                        }
                        if (locationInfo != null) {
                            // The Place's details overwrite the geocoded ones only when it has a
                            // location; a null formatted address becomes "N/A" and both
                            // coordinates go through formatDecimal with 6.
                            LatLng location = place != null ? place.getLocation() : null;
                            if (location != null) {
                                String formattedAddress = place.getFormattedAddress();
                                String address = formattedAddress == null ? "N/A" : formattedAddress;
                                String displayName = place.getDisplayName();
                                int pickerMode = MyPlacePickerActivity.DEFAULT_VALUE;
                                String latitude = MeteogramUtils.formatDecimal(6, location.latitude);
                                String longitude = MeteogramUtils.formatDecimal(6, location.longitude);
                                String label = locationInfo.countryCode;
                                locationInfo.longPlaceName = address;
                                locationInfo.placeName = displayName;
                                locationInfo.latitude = latitude;
                                locationInfo.longitude = longitude;
                                locationInfo.countryCode = label;
                            }
                            // Both references are checked independently, and a screen already
                            // collected by the garbage collector is skipped without error.
                            if (configureRef != null) {
                                ConfigureActivity configureActivity = (ConfigureActivity) configureRef.get();
                                if (configureActivity != null) {
                                    configureActivity.saveLocation(locationInfo);
                                }
                            }
                            if (pickerRef != null) {
                                MyPlacePickerActivity myPlacePickerActivity = (MyPlacePickerActivity) pickerRef.get();
                                if (myPlacePickerActivity != null) {
                                    myPlacePickerActivity.deliverLocation(myPlacePickerActivity, locationInfo);
                                }
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    JSONObject jSONObject = (JSONObject) value;
                    MyApplication myApplication = MyApplication.instance;
                    // Without a live manager or application there is nothing to update, so the
                    // answer is dropped.
                    BillingManager billingManager = (BillingManager) ((WeakReference) target).get();
                    if (billingManager == null || myApplication == null) {
                        return;
                    }
                    // A null answer means the request itself failed; retrying is set on the
                    // manager and every entitlement is cleared.
                    if (jSONObject == null) {
                        billingManager.retrying = true;
                        billingManager.updateState(false, false, false, false, false, null, null);
                        return;
                    }
                    jSONObject.toString();
                    boolean responseOk = false;
                    try {
                        responseOk = jSONObject.getBoolean("responseOk");
                    } catch (JSONException e) {
                    }
                    if (!responseOk) {
                        billingManager.updateState(false, false, false, false, false, null, null);
                        return;
                    }
                    boolean assumeIsActive = false;
                    try {
                        assumeIsActive = jSONObject.getBoolean("assumeIsActive");
                    } catch (JSONException e) {
                    }
                    JSONArray jSONArray = null;
                    try {
                        jSONArray = jSONObject.getJSONArray("billingSecrets");
                    } catch (JSONException e) {
                    }
                    // The stored billingSecret preference, falling back to its resource default,
                    // must equal one of the server's billingSecrets entries, compared as strings.
                    String stringPreference = SettingsHelper.getStringPreference(myApplication, Integer.MAX_VALUE, "billingSecret", SettingsHelper.getDefaultStringResId(myApplication, "billingSecret"));
                    boolean secretMatches = false;
                    if (stringPreference != null && jSONArray != null) {
                        for (int index = 0; index < jSONArray.length(); index++) {
                            try {
                                if (String.valueOf(jSONArray.get(index)).equals(stringPreference)) {
                                    secretMatches = true;
                                    break;
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                    // Either the server's assumeIsActive flag or a secret match is needed; with
                    // neither, all entitlements are cleared and nothing is consumed or
                    // acknowledged.
                    if (!assumeIsActive && !secretMatches) {
                        billingManager.updateState(false, false, false, false, false, null, null);
                        return;
                    }
                    OffloadPolicyBuilder policy = new OffloadPolicyBuilder();
                    String productType = (String) q;
                    String productId = (String) secondary;
                    boolean premiumActive = false;
                    boolean fPlanActive = false;
                    boolean pPlanActive = false;
                    boolean cacheActive = false;
                    // An unknown type or product id leaves policy with all flags false, so the
                    // purchase is neither consumed nor acknowledged and every entitlement passed
                    // to updateState stays false.
                    switch (productType) {
                        case "inapp":
                            switch (productId) {
                                case "inapp_platinum":
                                case "subs_00m":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    subscriptionActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "premium_upgrade":
                                case "inapp_premium":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    premiumActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "cache_00m":
                                case "inapp_cache":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    cacheActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "5000_credits":
                                case "10000_credits":
                                    // Credits are consumable
                                    policy = k(jSONObject, true, assumeIsActive);
                                    break;
                                case "subs_f00m":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    fPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "subs_p00m":
                                    policy = k(jSONObject, false, assumeIsActive);
                                    pPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "subs":
                            switch (productId) {
                                case "subs_01m":
                                case "subs_03m":
                                case "subs_12m":
                                case "subs_platinum":
                                    policy = l(jSONObject, assumeIsActive);
                                    subscriptionActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "subs_cache":
                                case "cache_01m":
                                case "cache_03m":
                                case "cache_12m":
                                    policy = l(jSONObject, assumeIsActive);
                                    cacheActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "test_p01m":
                                case "test_p03m":
                                case "test_p12m":
                                case "subs_p01m":
                                case "subs_p03m":
                                case "subs_p12m":
                                    policy = l(jSONObject, assumeIsActive);
                                    pPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                case "subs_f01m":
                                case "subs_f03m":
                                case "subs_f12m":
                                    policy = l(jSONObject, assumeIsActive);
                                    fPlanActive = policy.tertiaryOffloadSupported;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    String purchaseToken = (String) p;
                    // The label lets a duplicate token skip only the consume step; the acknowledge
                    // step and updateState below still run.
                    consume:
                    if (policy.primaryFormatSupported) {
                        // The token is mapped to its product id before consuming, whether or not
                        // the token is already pending.
                        billingManager.pendingProducts.put(purchaseToken, productId);
                        HashSet pendingSkus = billingManager.pendingSkus;
                        if (pendingSkus == null) {
                            billingManager.pendingSkus = new HashSet<>();
                        } else if (pendingSkus.contains(purchaseToken)) {
                            // Already being consumed
                            break consume;
                        }
                        billingManager.pendingSkus.add(purchaseToken);
                        BillingResponseListener billingResponseListener = new BillingResponseListener(billingManager);
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                        Runnable consumeTask = () -> {
                            BillingClient client = billingManager.billingClient;
                            if (client != null) client.consumeAsync(consumeParams, billingResponseListener);
                        };
                        // When the client is not connected, startConnection receives a
                        // ClientSettings listener that runs the task only after a successful
                        // setup; a failed setup runs nothing.
                        if (billingManager.ready) {
                            consumeTask.run();
                        } else {
                            BillingClient billingClient = billingManager.billingClient;
                            if (billingClient != null) {
                                billingClient.startConnection(new ClientSettings(12, billingManager, consumeTask));
                            }
                        }
                    }
                    // k never sets both flags, so for one-time purchases this runs only when no
                    // consume was requested.
                    if (policy.secondaryOffloadSupported) {
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                        BillingResponseListener billingResponseListener2 = new BillingResponseListener(billingManager);
                        Runnable acknowledgeTask = () -> {
                            BillingClient client = billingManager.billingClient;
                            if (client != null) client.acknowledgePurchase(acknowledgeParams, billingResponseListener2);
                        };
                        if (billingManager.ready) {
                            acknowledgeTask.run();
                        } else {
                            BillingClient billingClient2 = billingManager.billingClient;
                            if (billingClient2 != null) {
                                billingClient2.startConnection(new ClientSettings(12, billingManager, acknowledgeTask));
                            }
                        }
                    }
                    // The sixth argument carries the product id only when a subscription, f-plan
                    // or p-plan is active, the seventh only when a cache product is active;
                    // example: an active "subs_p01m" passes pPlanActive true, "subs_p01m" and
                    // null.
                    billingManager.updateState(premiumActive, subscriptionActive, fPlanActive, pPlanActive, cacheActive, !subscriptionActive && !pPlanActive && !fPlanActive ? null : productId, cacheActive ? productId : null);
                    return;
                }
        }
    }
}
