/*
 * Lists installed apps, with a "not chosen" entry at the top, so the user can pick a player
 * package. A tap stores the package in the static chosenPackage and finishes, and onDestroy then
 * runs the static onPackageChosen. A caller therefore sets both fields before starting this
 * activity. The switch reloads the list with or without the app filter.
 */
package evmero.mibandmaster.func_button;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;

public class PlayerPackageChooseActivity extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is picked and set before super.onCreate so it applies to the window.
		setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent: R.style.AppThemeDark_Transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_choose_activity);
		appContext = getApplicationContext();
		Toolbar tb = (Toolbar)findViewById(R.id.toolbar);
		if(tb != null)
		{
			setSupportActionBar(tb);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(appContext.getString(R.string.choose_app));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
			tb.setTitleTextColor(0xFFFFFFFF);
			tb.setNavigationOnClickListener(new View.OnClickListener()
				{
					public void onSettingsReset()
					{
						
					}
					@Override
					public void onClick(View view)
					{
						onBackPressed();
					}
				});
		}
		DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);
		loadApps(false);
		SwitchCompat showAllAppsButton = (SwitchCompat)findViewById(R.id.show_all_apps);
		showAllAppsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onSettingsReset()
				{
					
				}
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					loadApps(isChecked);
				}
			});
	}
	void loadApps(boolean ignoreFilter)
	{
		final ArrayList<AppItem> apps = AppUtils.getInstalledApps(appContext, ignoreFilter);
		// The first entry carries defaultPlayerPackage, which the profile screen treats as nothing
		// chosen; pos in the click handler indexes this same list, with the extra entry at 0.
		apps.add(0, new AppItem(getString(R.string.no_choosen), AppSettingsDefaults.defaultPlayerPackage));
		final AppListAdapter adapter = new AppListAdapter(this, apps);
		ListView lv = (ListView)findViewById(R.id.apps_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onSettingsReset()
				{
					
				}
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int pos, long item) 
				{
					// Captures the list built by this call, so after the switch reloads, taps
					// refer to the new list.
					chosenPackage = apps.get(pos).packageName;
					finish();
				}
			});
	}
	static Context appContext;
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Runs on every exit, including back; chosenPackage then keeps whatever the caller left in
		// it, e.g. null when the caller cleared it.
		if(onPackageChosen != null)
			onPackageChosen.run();
	}
	public static Runnable onPackageChosen;
	public static String chosenPackage;
}
