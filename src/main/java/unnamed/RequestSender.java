/*
 * Sends a purchase as a URL-encoded POST form to the address ProBilling.buildUrl returns. The form
 * holds the order id and the purchase token. Only the HTTP status is logged; the response body is
 * never read and nothing acts on it.
 */
package unnamed;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the purchase verification (licence machinery): it posts the purchase to the licence
 * server and only logs the answer. It never verifies a purchase and unlocks nothing.
 */
public class RequestSender {

    public static int offset;
    static String lastRecord = "";

    public static void parseRecord(String record) {
        // Only stores the text.
        lastRecord = record;
    }

    public static void postForm(String orderId, byte pidByte, int pidCount, String token, byte partByte1, byte partByte2, int partCount, String purchaseToken) {
        URL url = ProBilling.buildUrl(orderId, pidByte, token, partByte1, partByte2);
        // With no URL, no request is made and nothing is logged.
        if (url == null) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Encoding keeps any & or = inside the values from splitting the form.
            String form = "order=" + URLEncoder.encode(orderId, "UTF-8") + "&token=" + URLEncoder.encode(purchaseToken, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and blocks until the server answers.
            AppUtils.log("RequestSender.postForm responseCode=" + connection.getResponseCode());
        } catch (Exception e) {
            // Network and encoding failures are logged, not thrown, so a caller cannot tell a
            // failed post from one that was sent.
            AppUtils.logError("RequestSender.postForm " + e.getMessage());
        }
    }

    public static void handleResult(int result) {
        // the stand-in checks nothing
    }
}
