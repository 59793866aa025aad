// Stands in for the store's in-app billing service (version 3), which ProBilling binds to.
// It answers "unpaid" (no owned purchases); only a test's own call to setOwnedPurchase changes that.
package evmero.mibandmaster;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import unnamed.BillingServiceApi;

public class BillingServiceStandIn extends BillingServiceApi.Binding {

    public static String ownedPurchaseData;

    /** Lets ProBilling's bind intent reach this stand-in, answering unpaid. */
    public static BillingServiceStandIn install() {
        ownedPurchaseData = null;
        BillingServiceStandIn service = new BillingServiceStandIn();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    /** For a test only: report one owned "pro" purchase with the given purchase data (JSON). */
    public static void setOwnedPurchase(String purchaseData) {
        ownedPurchaseData = purchaseData;
    }

    /**
     * Type and continuation token are ignored and no INAPP_DATA_SIGNATURE_LIST is returned, unlike
     * the store's billing service, which also returns a signature for each owned purchase.
     */
    @Override
    public Bundle queryPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        if (ownedPurchaseData != null) {
            skus.add("pro");
            data.add(ownedPurchaseData);
        }
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    /**
     * skusBundle is ignored and one fixed "pro" detail always comes back, where the store answers
     * only for the requested SKUs.
     */
    @Override
    public Bundle querySkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        ArrayList<String> details = new ArrayList<>();
        details.add("{\"productId\":\"pro\",\"type\":\"inapp\",\"price\":\"1.99 USD\"}");
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle requestBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The store's purchase screen is not part of this host: the request is declined.
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 3);
        return result;
    }
}
