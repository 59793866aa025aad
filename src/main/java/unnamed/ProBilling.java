/*
 * Handles the pro in-app purchase over the platform billing service: it checks ownership when the
 * service binds, builds buy intents, reads the price and offers a discount popup.
 * billingConnection stores the bound service in billingService and then runs queryOwnedPurchases.
 * getBuyIntent and getPrice need that field set, and rebind through MainService when it is null.
 * Both the restore path and onPurchaseResult read the token and order id from the purchase JSON
 * and hand them to processPurchase, which posts them through RequestSender on a new thread. They
 * then set BandController.level and MainService.isServiceStarted. Shared static state, such as
 * purchaseToken and the request parameters, is overwritten on each run.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import evmero.mibandmaster.BuyProPopup;
import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;


import org.json.JSONException;
import org.json.JSONObject;

public class ProBilling {

    /**
     * billingConnection sets this on connect and clears it on disconnect. While it is null,
     * callers must wait for a rebind.
     */
    public static BillingServiceApi billingService;
    /**
     * Holds the token of the latest parsed purchase. Its length is what
     * BandController.checkProduct receives, and it is set to "aaa" when the JSON has no token.
     */
    public static String purchaseToken = "";
    /**
     * This becomes true only after queryOwnedPurchases gets a successful response with both lists
     * present and finishes its loop.
     */
    public static boolean restoreDone = false;
    /**
     * loadKey overwrites this with the device key before each post.
     */
    static String integrityToken = "rh23asf1=";
    /**
     * buildUrl resets this to 47 through resetSeed before encoding.
     */
    private static byte urlSeed = 33;
    /**
     * These request parameters go to RequestSender.postForm. loadKey sets all five before every
     * send.
     */
    private static byte pidByte = 101;
    private static byte partByte1 = 52;
    private static byte partByte2 = 108;
    private static int pidCount = 6;
    private static int partCount = 15;
    /**
     * These JSON key names are passed to getString when parsing purchase and SKU records. They are
     * built from byte arrays at class load.
     */
    private static String purchaseTokenKey = new String(new byte[]{112, 117, 114, 99, 104, 97, 115, 101, 84, 111, 107, 101, 110});
    private static String orderIdKey = new String(new byte[]{111, 114, 100, 101, 114, 73, 100});
    private static String productIdKey = new String(new byte[]{112, 114, 111, 100, 117, 99, 116, 73, 100});
    private static String developerPayloadKey = new String(new byte[]{100, 101, 118, 101, 108, 111, 112, 101, 114, 80, 97, 121, 108, 111,
            97, 100});
    /**
     * processPurchase sets this to true. Callers clear it first and return early if it is false
     * afterwards.
     */
    private static boolean purchasePending = false;
    /**
     * This is the only SKU that gets queried, bought or accepted by the parsing code.
     */
    private static String proSku = "pro";

    /**
     * BandController.level is set to codeOffset + codeShift - codeLimit, which with these starting
     * values is 28 + 50 - 79 = -1.
     */
    public static int codeBase = 20;
    public static int codeOffset = 28;
    public static int codeStep = 45;
    public static int codeLimit = 79;
    public static int codeMax = 201;
    public static int codeShift = 50;
    public static int codeTotal = 412;

    /**
     * Turns a billing response code into a readable name for toasts and logs. Codes outside 1 to 8
     * give UNKNOWN_ERROR_ plus the number, so 9 yields UNKNOWN_ERROR_9.
     */
    private static String responseCodeName(int rc) {
        String result="UNKNOWN_ERROR_"+String.valueOf(rc);
        if (rc == 1) result = "USER_CANCELED";
        else if (rc == 2) result = "SERVICE_UNAVAILABLE";
        else if (rc == 3) result = "BILLING_UNAVAILABLE";
        else if (rc == 4) result = "ITEM_UNAVAILABLE";
        else if (rc == 5) result = "DEVELOPER_ERROR";
        else if (rc == 6) result = "ERROR";
        else if (rc == 7) result = "ALREADY_OWNED";
        else if (rc == 8) result = "ITEM_NOT_OWNED";
        return result;
    }

    private static void resetSeed() {
        urlSeed = 47;
    }

    /**
     * Encodes its arguments into a URL with PayloadEncoder after forcing urlSeed to 47, so every
     * call uses the same seed whatever the field held. It returns null after logging if the result
     * is not a valid URL, so callers must handle null.
     */
    static URL buildUrl(String pid, byte i, String p, byte j, byte h) {
        resetSeed();
        URL url = null;
        try {
            url = new URL(PayloadEncoder.buildEncodedPayload(pid, p, i, j, h, urlSeed));
        } catch (MalformedURLException e) {
            AppUtils.logError(e.getMessage());
        }
        return url;
    }

    /**
     * Takes integrityToken from AppUtils.getDeviceKey and fixes the request bytes and counts. It
     * needs MainService.context to be set.
     */
    private static void loadKey() {
        integrityToken=AppUtils.getDeviceKey(MainService.context);
        pidByte=104;
        partByte1=51;
        partByte2=103;
        pidCount=1;
        partCount=2;
    }

    /**
     * This runs on the thread that processPurchase starts. Because loadKey runs last, postForm
     * receives the device key with pidByte 104, pidCount 1, partByte1 51, partByte2 103 and
     * partCount 2.
     */
    private static void sendPurchase(final String orderId, final String purchaseToken) {
        integrityToken = "iujSFEbfw=";
        pidByte = 108;
        partByte1 = 52;
        partByte2 = 10;
        pidCount = 6;
        partCount = 2;
        loadKey();

        RequestSender.postForm(orderId, pidByte, pidCount, integrityToken, partByte1, partByte2, partCount, purchaseToken);
    }

    /**
     * Marks the purchase pending and lets RequestSender parse the token on the calling thread. It
     * then posts the order id and token on a new thread, so the caller does not wait for the
     * network.
     */
    private static void processPurchase(final String orderId, final String purchaseToken) {
        purchasePending = true;
        RequestSender.parseRecord(purchaseToken);

        // Отправляем запрос в другом потоке
        Thread thread = new Thread(new Runnable() {
            public void run() {
                sendPurchase(orderId, purchaseToken);
            }
        });
        thread.start();
    }

    /**
     * Handles the result intent of the buy flow. A purchase counts only when the response code is
     * 0, the SKU equals proSku, the developer payload equals AppUtils.developerPayload, and
     * checkProduct passes for the token length.
     */
    public static void onPurchaseResult(Intent data) {
        AppUtils.log("Billing.OnResult");

        if (MainService.context == null || data == null) {
            AppUtils.logError("Billing.OnResult MainService.mContext == null || data == null");
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": No data");
            return;
        }

        // A missing extra defaults to 1, so it is reported as USER_CANCELED rather than counted as
        // success.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 1);

        if (responseCode != 0) {
            AppUtils.logError("Billing.OnResult RESPONSE_CODE=" + responseCode);
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": (3) " + responseCodeName(responseCode));
            return;
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

        String orderId = "aaa";
        boolean purchaseGood = true;

        try {
            JSONObject jsonData = new JSONObject(purchaseData);

            // A missing product id or developer payload throws JSONException, which the outer
            // catch treats as a rejected purchase.
            String sku = jsonData.getString(productIdKey);
            purchaseGood = sku.equals(proSku);

            if (purchaseGood) {
                String developerPayload = jsonData.getString(developerPayloadKey);
                purchaseGood = developerPayload.equals(AppUtils.developerPayload);
            }

            if (purchaseGood) {
                // A missing order id keeps the purchase valid
                try {
                    orderId = jsonData.getString(orderIdKey);
                } catch (JSONException e) {
                    AppUtils.logError("Billing.OnResult JSONException " + e.getMessage());
                    orderId = "aaa";
                }
            }
        } catch (JSONException e) {
            AppUtils.logError("Billing.OnResult JSONException " + e.getMessage());
            purchaseGood = false;
        }

        // The token is parsed again on its own, so it is read even when validation failed. A
        // missing token becomes "aaa", and its length of 3 is what checkProduct then sees.
        try {
            JSONObject jsonData = new JSONObject(purchaseData);

            purchaseToken = jsonData.getString(purchaseTokenKey);
        } catch (JSONException e) {
            purchaseToken = "aaa";
        }

        if (purchaseGood && BandController.checkProduct(BandController.limit, purchaseToken.length())) {
            purchasePending = false;
            processPurchase(orderId, purchaseToken);
            if (!purchasePending)
                return;

            // With the starting field values this sets level to -1. applyPurchaseResult then
            // recomputes isServiceStarted and shows the pro_bought toast.
            BandController.level = codeOffset + codeShift - codeLimit;
            applyPurchaseResult(R.string.pro_bought);
        }
    }

    /**
     * Sets MainService.isServiceStarted from the same checkProduct test on the current token
     * length and refreshes the drawer header. An ID of 0 skips the toast, which the restore path
     * relies on.
     */
    private static void applyPurchaseResult(int resultStringID) {
        MainService.isServiceStarted = BandController.checkProduct(BandController.limit, purchaseToken.length());

        MainActivity.updateDrawerHeader();

        if (resultStringID != 0) {
            AppUtils.showToast(MainService.context, resultStringID, 0);
        }
    }

    /**
     * Runs once the billing service binds. It reads every owned in-app purchase, posts each
     * through processPurchase, and decides from the owned SKU list whether pro is held. If pro is
     * not held, it starts checkDiscount.
     */
    private static void queryOwnedPurchases() {
        Bundle ownedItems;
        try {
            ownedItems = billingService.queryPurchases(3, MainService.context.getPackageName(), "inapp", (String) null);
        } catch (RemoteException e) {
            AppUtils.logError("Billing.onServiceConnected RemoteException " + e.getMessage());
            return;
        }

        // Bundle.getInt returns 0 for a missing key, so a bundle without RESPONSE_CODE is handled
        // as success.
        int response = ownedItems.getInt("RESPONSE_CODE");

        if (response == 0) {
            // Check if item is purchased
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            if (ownedSkus == null) {
                AppUtils.logError("Billing.onServiceConnected ownedSkus == null");
                return;
            }

            if (purchaseDataList == null) {
                AppUtils.logError("Billing.onServiceConnected purchaseDataList == null");
                return;
            }

            AppUtils.log("Billing.OnServiceConnected purchaseDataList.size()=" + purchaseDataList.size());
            int purchaseType = 0;
            // Each record's token and order id fall back to "aaa" on parse errors, so a malformed
            // record is still posted.
            for (int i=0; i<purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);

                try {
                    JSONObject jsonData = new JSONObject(purchaseData);

                    purchaseToken = jsonData.getString(purchaseTokenKey);
                } catch (JSONException e) {
                    AppUtils.logError("Billing.onServiceConnected JSONException " + e.getMessage());
                    purchaseToken="aaa";
                }

                String orderId = "aaa";
                try {
                    JSONObject jsonData = new JSONObject(purchaseData);
                    orderId = jsonData.getString(orderIdKey);
                } catch (JSONException e) {}

                // Only the Base64 form of the order id is logged. The fallback "aaa" logs as YWFh.
                byte[] bytes = orderId.getBytes(Charset.forName("UTF-8"));
                String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                AppUtils.log("Billing.OnServiceConnected " + base64);

                // After the loop this holds the last record's token length, or 0 when the list is
                // empty. That one value is checked for every pro SKU below.
                purchaseType = purchaseToken.length();

                purchasePending = false;
                processPurchase(orderId, purchaseToken);
                if (!purchasePending)
                    return;
            }

            boolean isPurchasedPro = false;
            // Every entry equal to proSku runs the same check with the same arguments, so
            // duplicate entries give the same answer.
            for (int i=0; i<ownedSkus.size(); i++) {
                if (ownedSkus.get(i).equals(proSku))
                    isPurchasedPro = BandController.checkProduct(BandController.limit, purchaseType);
            }

            boolean authError = false;
            boolean authBroken = false;

            if (!authError) {
                BandController.authenticate();
            }

            if (authError || authBroken) {
                if (!isPurchasedPro) System.exit(0);
            }
            else {
                // Owning pro sets level the same way onPurchaseResult does and applies the result
                // with no toast.
                if (isPurchasedPro) {
                    BandController.level = codeOffset + codeShift - codeLimit;
                    applyPurchaseResult(0);
                }
            }

            // This is reached only when the response was 0, both lists existed and no record ended
            // the loop early.
            restoreDone = true;
            // Only users without pro may be shown the discount popup.
            if (!isPurchasedPro)
                checkDiscount();
        }
        else {
            AppUtils.logError("Billing.onServiceConnected RESPONSE_CODE=" + response);
        }
    }

    /**
     * Receives the bind result for the billing service. A disconnect clears billingService, so
     * later calls rebind instead of using the old binder.
     */
    public static ServiceConnection billingConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            AppUtils.log("Billing.onServiceDisconnected");
            billingService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            AppUtils.log("Billing.onServiceConnected");
            billingService = BillingServiceApi.Binding.fromBinder(service);

            // Without a service or a context, the ownership query is skipped until the next
            // connect.
            if (billingService == null || MainService.context == null) {
                AppUtils.logError("Billing.onServiceConnected mService == null || MainService.mContext == null");
                return;
            }

            queryOwnedPurchases();
        }
    };

    /**
     * Returns the PendingIntent that starts the pro purchase, or null after a toast on any
     * failure. A null service triggers MainService.bindBillingService, so a later try can succeed.
     */
    public static PendingIntent getBuyIntent() {
        AppUtils.log("Billing.BuyPRO");

        if (MainService.context == null) {
            AppUtils.logError("Billing.BuyPRO MainService.mContext == null");
            return null;
        }

        if (billingService == null) {
            AppUtils.logError("Billing.BuyPRO mService == null");
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": Billing service is not initialized, try again!");
            MainService.bindBillingService();
            return null;
        }

        // Create a list of products
        ArrayList<String> skuList = new ArrayList<String> ();
        // Details are asked only for proSku, with API version 3 and type inapp, the same arguments
        // getPrice uses.
        skuList.add(proSku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        Bundle skuDetails;
        try {
            skuDetails = billingService.querySkuDetails(3, MainService.context.getPackageName(), "inapp", querySkus);
        } catch (RemoteException e) {
            AppUtils.logError("Billing.BuyPRO RemoteException " + e.getMessage());
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": RemoteException " + e.getMessage());
            return null;
        }

        int response = skuDetails.getInt("RESPONSE_CODE");

        if (response != 0) {
            AppUtils.logError("Billing.BuyPRO RESPONSE_CODE=" + response);
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": " + responseCodeName(response));
            return null;
        }

        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

        if (responseList == null || responseList.size () == 0) {
            AppUtils.logError("Billing.BuyPRO responseList == null || responseList.size() == 0");
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": Can't load DETAILS_LIST");
            return null;
        }

        // Entries with another SKU are skipped, but any exception while handling an entry ends the
        // call with null.
        for (String thisResponse : responseList) {
            JSONObject object = null;
            String sku = "";
            try {
                object = new JSONObject(thisResponse);
                sku = object.getString(productIdKey);
                if (sku.equals(proSku)) {
                    // The developer payload sent here is the one onPurchaseResult later requires
                    // to match.
                    Bundle buyIntentBundle = billingService.requestBuyIntent(3, MainService.context.getPackageName(), sku, "inapp", AppUtils.developerPayload);

                    response = buyIntentBundle.getInt("RESPONSE_CODE");

                    if (response != 0) {
                        AppUtils.logError("Billing.BuyPRO RESPONSE_CODE2=" + response);
                        // Code 7 is ALREADY_OWNED in responseCodeName, and it shows need_restart
                        // instead of an error.
                        if (response==7) {
                            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.need_restart), 1);
                            return null;
                        }
                        else
                            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": (2) " + responseCodeName(response));
                        return null;
                    }
                    // A null BUY_INTENT is reported but still returned, so callers must check for
                    // null.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pendingIntent == null) {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": BUY_INTENT is null!");
                        AppUtils.logError("Billing.BuyPRO pendingIntent == null");
                    }

                    return pendingIntent;
                }
            } catch (Exception e) {
                AppUtils.logError("Billing.BuyPRO JSONException " + e.getMessage());
                AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": JSONException " + e.getMessage());
                return null;
            }
        }

        // Reached when no detail entry had the pro SKU.
        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": Not found");
        return null;
    }

    /**
     * Runs the same SKU query as getBuyIntent but shows no toasts. It returns the price string of
     * the pro entry or null, and checkDiscount calls it from its worker thread.
     */
    public static String getPrice() {
        if (MainService.context == null) {
            AppUtils.logError("Billing.GetPrice MainService.mContext == null");
            return null;
        }

        if (billingService == null) {
            AppUtils.logError("Billing.GetPrice mService == null");
            MainService.bindBillingService();
            return null;
        }

        // Create a list of products
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add(proSku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        Bundle skuDetails;
        try {
            skuDetails = billingService.querySkuDetails(3, MainService.context.getPackageName(), "inapp", querySkus);
        } catch (RemoteException e) {
            AppUtils.logError("Billing.GetPrice RemoteException " + e.getMessage());
            return null;
        }

        int response = skuDetails.getInt("RESPONSE_CODE");

        if (response != 0) {
            AppUtils.logError("Billing.GetPrice RESPONSE_CODE=" + response);
            return null;
        }

        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

        if (responseList == null || responseList.size () == 0) {
            AppUtils.logError("Billing.GetPrice responseList == null || responseList.size() == 0");
            return null;
        }

        for (String thisResponse : responseList) {
            JSONObject object = null;
            String sku = "";
            try {
                object = new JSONObject(thisResponse);
                sku = object.getString(productIdKey);
                if (sku.equals(proSku)) {
                    String price = object.getString("price");
                    AppUtils.log("Billing.GetPrice price=" + price);
                    return price;
                }
            } catch (Exception e) {
                AppUtils.logError("Billing.GetPrice JSONException " + e.getMessage());
                return null;
            }
        }

        AppUtils.logError("Billing.GetPrice product not found");
        return null;
    }

    /**
     * Does nothing when settings.dontShowDiscount is 1, and needs MainService.settings to be
     * non-null. The request runs on a new thread because Android rejects network calls on the main
     * thread.
     */
    public static void checkDiscount() {
        if (MainService.settings.dontShowDiscount == 1) return;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The base URL comes from AppUtils.getBaseUrl under the key discount_base_url,
                    // with the third argument as the default, and /discount is appended to it.
                    String link = AppUtils.getBaseUrl(MainService.context, "discount_base_url", "https://api.example") + "/discount";
                    URL url = new URL(link);
                    Log.d("MBM", "Billing.CheckDiscount url=" + link);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    final int responseCode = connection.getResponseCode();

                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Log.e("MBM", "Billing.CheckDiscount responseCode=" + responseCode);
                        return;
                    }

                    InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());

                    final BufferedReader reader = new BufferedReader(streamReader);

                    String responseLine = reader.readLine();

                    // Only a first line exactly equal to active opens the popup. An empty body,
                    // other text or extra spaces end the check.
                    if (responseLine == null || !responseLine.equals("active")) return;

                    String longPrice = getPrice();
                    if (longPrice != null) {
                        if (MainActivity.appContext != null) {
                            try {
                                Intent intent = new Intent(MainActivity.appContext, BuyProPopup.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The popup receives the price in the text extra and discount set
                                // to true.
                                intent.putExtra("text", longPrice);
                                intent.putExtra("discount", true);
                                MainActivity.appContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                        AppUtils.logError("Billing.CheckDiscount price == null");

                } catch (Exception e) {
                    // Any failure, including a network error, is only logged, so the discount
                    // check fails quietly.
                    android.util.Log.e("MBM", e.getMessage());
                }
            }
        });

        thread.start();
    }
}
