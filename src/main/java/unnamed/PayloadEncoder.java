/*
 * Builds the address of the verify endpoint from baseUrl. Until initialize runs, baseUrl is
 * DEFAULT_BASE_URL. initialize replaces it with the licence_base_url setting, which it reads with
 * DEFAULT_BASE_URL passed in.
 */
package unnamed;

import evmero.mibandmaster.MainService;

/**
 * Stand-in for the purchase-verification URL builder (licence machinery). It decodes nothing: it
 * builds the URL of the licence server named by the "Settings" preference licence_base_url, which
 * tests point at the local licence stand-in.
 */
public class PayloadEncoder {

    static final String DEFAULT_BASE_URL = "https://licence.example";
    static String baseUrl = DEFAULT_BASE_URL;

    public static void initialize() {
        baseUrl = AppUtils.getBaseUrl(MainService.context, "licence_base_url", DEFAULT_BASE_URL);
    }

    /**
     * Every argument is ignored. The result depends only on baseUrl, so it follows the last
     * initialize call, or the default if there was none.
     */
    public static String buildEncodedPayload(String pid, String p, byte i, byte j, byte h, byte seed) {
        return baseUrl + "/verify";
    }
}
