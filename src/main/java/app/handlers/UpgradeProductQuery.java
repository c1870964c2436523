/*
 * Billing connection callback for MainActivity. Once setup succeeds, it requests details for the
 * single in-app product upgrade_pro, delivered to a MainResultHandler built with code 7, and then
 * asks the activity to query purchases. A failed setup is only logged, and a disconnect is
 * ignored.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.lorvinor.lernkartenapp.activities.MainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;


public final class UpgradeProductQuery implements BillingClientStateListener {
    public final MainActivity activity;

    public UpgradeProductQuery(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");

        int code = billingResult.getResponseCode();
        // 0 is BillingResponseCode.OK. 3 is BILLING_UNAVAILABLE, and it is logged the same way as
        // every other failure.
        if (code != 0) {
            if (code != 3) {
                Log.d("UpgradeProductQuery", "BILLING: " + billingResult.getDebugMessage());
            } else {
                Log.d("UpgradeProductQuery", "BILLING: " + billingResult.getDebugMessage());
            }
        } else {
            Date date = MainActivity.rateInstallDate;
            MainActivity mainActivity = activity;
            mainActivity.getClass();

            List list = java.util.Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId("upgrade_pro").setProductType(BillingClient.ProductType.INAPP).build());


            BillingClient billingClient = mainActivity.billingClient;

            // billingClient must be set on the activity before this callback fires.
            if (billingClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                throw null;
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
            MainResultHandler iAbHandler = new MainResultHandler(mainActivity, 7);
            billingClient.queryProductDetailsAsync(params, iAbHandler);
            // Purchases are queried right after the details request is sent, without waiting for
            // its asynchronous reply.
            mainActivity.querySubscriptionPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
