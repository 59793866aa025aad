/*
 * Shows a dialog-styled popup with a pro-purchase option and a reset_counter option, and starts
 * loading an advert through MainActivity.loadAdvert. The buy view launches the ProBilling purchase
 * intent with request code 1001 and keeps the popup open. onActivityResult then passes a
 * successful result to ProBilling.onPurchaseResult and closes the popup. The reset_counter view
 * closes the popup and shows the advert.
 */
package evmero.mibandmaster.heartrate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import unnamed.AppUtils;
import unnamed.ProBilling;

public class HeartrateResetPopup extends AppCompatActivity {
    static Context appContext;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeDark_DialogTransparent);
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.heartrate_reset);
        appContext = getApplicationContext();
        MainActivity.loadAdvert();
        TextView mBuyPro = (TextView) findViewById(R.id.buy_pro);
        if (mBuyPro != null) {
            mBuyPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ProBilling.getBuyIntent can return null; the popup then closes without
                    // starting a purchase.
                    PendingIntent pendingIntent = ProBilling.getBuyIntent();
                    if (pendingIntent != null) {
                        try {
                            // Request code 1001 must match the check in onActivityResult, or a
                            // successful purchase would never reach ProBilling.onPurchaseResult.
                            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                            // The popup stays until the purchase result arrives in onActivityResult.
                            return;
                        } catch (IntentSender.SendIntentException e) {
                            AppUtils.logError("SendIntentException " + e.getMessage());
                        }
                    }
                    // Reached only when no intent was available or sending it failed.
                    finish();
                }
            });
        }
        TextView reset = (TextView) findViewById(R.id.reset_counter);
        if (reset != null) {
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // showAdvert is posted rather than called directly, so it runs only after this
                    // click handler, including the finish call, has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.showAdvert();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed purchase, or any other request code, skips ProBilling but still
        // closes the popup below.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            ProBilling.onPurchaseResult(data);
        }
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
