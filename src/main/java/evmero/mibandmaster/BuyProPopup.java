/*
 * Shows a dialog-styled offer of the PRO version and starts the purchase. onCreate builds the text
 * from the intent extras and shows the opt-out box only for a discount. Close finishes the popup.
 * Buy starts the IntentSender from ProBilling.getBuyIntent under request code 1001.
 * onActivityResult passes the result data for that code to ProBilling.onPurchaseResult and closes
 * the popup; results for other codes only reach the superclass.
 */
package evmero.mibandmaster;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import evmero.mibandmaster2.R;

import unnamed.AppUtils;
import unnamed.ProBilling;
import unnamed.SettingsDb;

/**
 * Offer of the PRO version: the limit message (extra "message", a string resource), the price
 * (extra "text") and, for a discount (extra "discount"), a box to stop the offer. Buy starts the
 * store's purchase flow; its result (request 1001) goes to ProBilling.onPurchaseResult.
 */
public class BuyProPopup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView, or the inflated layout
        // would not get the dialog style. MainActivity.lightTheme is loaded in
        // MainActivity.onCreate, so it stays false until that has run.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_pro_popup);

        Intent intent = getIntent();
        // The discount flag wins: when it is true the text is R.string.discount whatever "message"
        // holds. With neither extra the text is R.string.func_limit.
        boolean discount = intent.getBooleanExtra("discount", false);
        ((TextView) findViewById(R.id.text)).setText(discount ? R.string.discount
                : intent.getIntExtra("message", R.string.func_limit));
        String price = intent.getStringExtra("text");
        // Without a "text" extra the price view keeps the text from its layout.
        if (price != null) ((TextView) findViewById(R.id.price)).setText(price);

        CheckBox dontShow = (CheckBox) findViewById(R.id.dont_show_discount);
        if (discount) {
            dontShow.setVisibility(View.VISIBLE);
            dontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When the service has not loaded settings yet, the tick is shown but not
                    // stored.
                    if (MainService.settings == null) return;
                    // Unticking stores 0 again, and both values are persisted at once through
                    // SettingsDb.updateSettings.
                    MainService.settings.dontShowDiscount = isChecked ? 1 : 0;
                    SettingsDb.updateSettings();
                }
            });
        }

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PendingIntent buyIntent = ProBilling.getBuyIntent();
                // A null buy intent makes the button do nothing, with no message to the user.
                if (buyIntent == null) return;
                try {
                    // 1001 must stay equal to the code checked in onActivityResult, or the
                    // purchase result never reaches ProBilling.
                    startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                } catch (Exception e) {
                    AppUtils.logError("BuyProPopup " + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // The data is passed on as received, also when the store flow was cancelled.
            ProBilling.onPurchaseResult(data);
            finish();
        }
    }
}
