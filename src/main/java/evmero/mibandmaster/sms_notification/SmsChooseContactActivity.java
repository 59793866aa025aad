/*
 * Lists device contacts so the user can pick whom a new SMS notification rule targets. onCreate
 * applies the theme and toolbar, then, only when the service context exists and contacts
 * permission is granted, loads the contacts with an all_contacts entry in front. Tapping a row
 * opens the notification editor with that entry's id and closes this picker.
 */
package evmero.mibandmaster.sms_notification;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;
import unnamed.AppUtils;
import unnamed.ContactAdapter;
import unnamed.ContactItem;

public class SmsChooseContactActivity extends AppCompatActivity
{
	/**
	 * Static application context, used by the item click handler to launch the editor.
	 */
	static Context appContext;
	ArrayList<ContactItem> contacts;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so the views inflated afterwards use it.
		setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_choose_activity);
		appContext = getApplicationContext();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(appContext.getString(R.string.choose_contact));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
			toolbar.setTitleTextColor(Color.WHITE);

			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}

		DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		layout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
		
		// These early returns leave the list without an adapter, so the screen shows no contacts.
		if (MainService.context == null) return;
		if (ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return;
		
		contacts = AppUtils.getContacts(MainService.context);
		// This entry at index 0 carries the same all_contacts id that the SMS receiver treats as
		// the fallback rule; list positions map directly to indices of this array.
		contacts.add(0, new ContactItem("all_contacts", getString(R.string.all_contacts), ""));

		ContactAdapter adapter = new ContactAdapter(this, contacts);
		ListView lv = (ListView) findViewById(R.id.contacts_list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ContactItem item = contacts.get(position);

				Intent intent = new Intent(appContext, SmsNotificationEditActivity.class);
				// The editor receives only the chosen id under the "new_contact" key.
				intent.putExtra("new_contact", item.id);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);

				// The picker closes once the editor has been launched.
				finish();
			}
		});
	}
}
