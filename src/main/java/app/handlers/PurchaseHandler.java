/*
 * Handles the billing library's acknowledge callback for one purchase. On a successful response it
 * reads the product ids from the purchase's raw JSON, and for the upgrade_pro product it stores a
 * preference flag and schedules UnlockProLambda on the UI scope with the showDialog choice kept
 * from construction. A failed acknowledgement is only logged.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lorvinor.lernkartenapp.activities.MainActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;


public final class PurchaseHandler implements AcknowledgePurchaseResponseListener {
    public final MainActivity activity;
    public final Purchase purchase;
    public final boolean showDialog;

    public PurchaseHandler(Purchase purchase, MainActivity mainActivity, boolean showDialog) {
        this.purchase = purchase;
        this.activity = mainActivity;
        this.showDialog = showDialog;
    }

    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Date date = MainActivity.rateInstallDate;
        Purchase expectedPurchase = purchase;
        MainActivity mainActivity = activity;
        int code = billingResult.getResponseCode();
        // Response code 0 is BillingResponseCode.OK; any other code stops here after the log line.
        if (code != 0) {
            Log.d("PurchaseHandler", "BILLING: handlePurchase: purchase has not been acknowledged. response is = " + billingResult.getDebugMessage());
        } else {
            JSONObject jsonObject;
            ArrayList<String> productIds = new ArrayList<>();
            try {
                // JSON that cannot be parsed ends the callback without unlocking anything.
                jsonObject = new JSONObject(expectedPurchase.getOriginalJson());
            } catch (JSONException e) {
                return;
            }
            // The purchase JSON may carry a productIds array or a single productId. The array is
            // used when both exist, and a value that is not an array yields no ids.
            if (jsonObject.has("productIds")) {
                JSONArray jsonArray = jsonObject.optJSONArray("productIds");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        productIds.add(jsonArray.optString(i));
                    }
                }
            } else if(jsonObject.has("productId")) {
                productIds.add(jsonObject.optString("productId"));
            };
            // Each id equal to upgrade_pro repeats the unlock, so a duplicated id writes the flag
            // and queues the UI update twice.
            for(String extracted_string: productIds) {
                if (Intrinsics.areEqual(extracted_string, "upgrade_pro")) {
                    Context context = mainActivity.app;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("app");
                        throw null;
                    }
                    // Mode 0 is MODE_PRIVATE. apply writes the flag in the background, and the
                    // write is started before the UI update is queued.
                    context.getSharedPreferences("prefs", 0).edit().putBoolean("42P2Uw081eG7QlPsZn69", true).apply();
                    MainActivity.runOnUiScope(new UnlockProLambda(mainActivity, showDialog));
                }
            }
        }
    }
}
