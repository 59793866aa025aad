/*
 * Shows a dialog-style popup with two choices: buy the pro version or reset the function-button
 * usage counter. Buying closes the popup and starts ProBilling's purchase intent with request code
 * 1001, whose result onActivityResult passes back to ProBilling. Resetting closes the popup, posts
 * showAdvert to the main looper and zeroes both the live and the stored counter.
 */
package evmero.mibandmaster.func_button;

import android.app.Activity;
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
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import unnamed.AppUtils;
import unnamed.ProBilling;

public class FuncButtonResetPopup extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies to the window.
		setTheme(R.style.AppThemeDark_DialogTransparent);
		super.onCreate(savedInstanceState);
		setTitle("");
		setContentView(R.layout.func_button_reset);
		appContext = getApplicationContext();
		MainActivity.loadAdvert();
		TextView buyPro = (TextView)findViewById(R.id.buy_pro);
		if(buyPro != null)
		{
			buyPro.setOnClickListener(new View.OnClickListener()
			{
				public void onSettingsReset()
				{
					
				}
				@Override
				public void onClick(View view)
				{
					finish();
					PendingIntent pendingIntent = ProBilling.getBuyIntent();
					if(pendingIntent == null)
						return;
					try
					{
						// Request code 1001 must match the check in onActivityResult.
						startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
					}
					catch(IntentSender.SendIntentException e)
					{
						AppUtils.log("SendIntentException " + e.getMessage());
					}
				}
			});
		}
		TextView resetCounter = (TextView)findViewById(R.id.reset_counter);
		if(resetCounter != null)
		{
			resetCounter.setOnClickListener(new View.OnClickListener()
			{
				public void onSettingsReset()
				{
					
				}
				@Override
				public void onClick(View p)
				{
					finish();
					// Posted to the main looper, so the advert is shown after this click handler
					// has returned.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						public void onSettingsReset()
						{
							
						}
						@Override
						public void run()
						{
							MainActivity.showAdvert();
						}
					});
					// Both the in-memory counter and the "func_button_uses" value in the
					// "Settings" preferences are set to 0.
					MainService.headsetController.usageCount = 0;
					getSharedPreferences("Settings", MODE_PRIVATE).edit().putInt("func_button_uses", 0).apply();
				}
			});
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode == 1001)
			ProBilling.onPurchaseResult(data);
	}
	static Context appContext;
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
