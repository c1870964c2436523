package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.internal.play_billing.u2_2;
import com.lorvinor.lernkartenapp.activities.MainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import k7.p_2;

import e9.w_2;

/**
 * Queries the details of the in-app product upgrade_pro, then refreshes purchases.
 */
public final class UpgradeProductQuery {
    public final MainActivity activity;

    public UpgradeProductQuery(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void queryUpgradeProduct(c3.e_2 billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");

        int code = billingResult.b;
        // Any code other than 0 only logs the message; no query and no purchase refresh follow.
        if (code != 0) {
            if (code != 3) {
                w_2.k("BILLING: " + billingResult.c);
            } else {
                w_2.k("BILLING: " + billingResult.c);
            }
        } else {
            Date date = MainActivity.rateInstallDate;
            MainActivity mainActivity = activity;
            mainActivity.getClass();

            i2.c_2 productBuilder = new i2.c_2((androidx.activity.h_2) null);
            productBuilder.t = "upgrade_pro";
            productBuilder.u = "inapp";
            List list = p_2.Q(new c3.i_2(productBuilder));
            t1.x_2 paramsBuilder = new t1.x_2((i2.w_2) null);

            // The list must be non-empty and hold a single product type.
            if (list.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet productTypes = new HashSet();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                c3.i_2 product = (c3.i_2) it.next();
                // Products of type play_pass_subs are left out of the type check, so they may sit
                // beside one other type.
                if (!"play_pass_subs".equals(product.b)) {
                    productTypes.add(product.b);
                }
            }
            if (productTypes.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            paramsBuilder.t = u2_2.v((List) list);

            c3.b_2 billingClient = mainActivity.billingClient;

            if (billingClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                throw null;
            }
            c3.j_2 params = new c3.j_2(paramsBuilder);
            MainResultHandler iAbHandler = new MainResultHandler(mainActivity, 7);

            // Every branch hands a result to iAbHandler, with an empty list when the query is not
            // made.
            if (!billingClient.a()) {
                i2.e_2 logger = billingClient.f;
                c3.e_2 result = c3.m_2.j;
                logger.o(u7.f_2.n(2, 7, result));
                iAbHandler.onUpgradeQueryResult(result, new ArrayList());
            } else if (billingClient.p) {
                // The query gets a 30000 ms timeout; a null return means it was not started, and
                // the handler gets the client's result with an empty list.
                if (billingClient.f(new c3.p_2(billingClient, params, iAbHandler, 0), 30000L, new androidx.appcompat.widget.j_2(billingClient, iAbHandler, 13), billingClient.b()) == null) {
                    c3.e_2 result = billingClient.d();
                    billingClient.f.o(u7.f_2.n(25, 7, result));
                    iAbHandler.onUpgradeQueryResult(result, new ArrayList());
                }
            } else {
                com.google.android.gms.internal.play_billing.q_2.e("BillingClient", "Querying product details is not supported.");
                i2.e_2 logger = billingClient.f;
                c3.e_2 result = c3.m_2.o;
                logger.o(u7.f_2.n(20, 7, result));
                iAbHandler.onUpgradeQueryResult(result, new ArrayList());
            }
            // Runs on every branch once the response code was 0, whatever happened to the query.
            mainActivity.queryPurchases();
        }
    }
}
