/*
 * Lets the user pick the contact for a new call-notification rule. It lists the phone's contacts
 * under an "all contacts" entry, and a tap opens CallNotificationEditActivity with that entry's id
 * as the "new_contact" extra, then closes this screen. Without a service context or the contacts
 * permission, the screen shows only its toolbar and an empty list.
 */
package evmero.mibandmaster.call_notification;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import unnamed.ContactAdapter;
import unnamed.ContactItem;
import android.support.v4.content.ContextCompat;
import unnamed.AppUtils;

public class CallChooseContactActivity extends AppCompatActivity {

    /**
     * Application context set in onCreate; the item click listener starts the editor through it.
     */
    static Context appContext;

    /**
     * The same list is given to the adapter, so a clicked row's position indexes straight into it;
     * it stays null when the permission check returns early.
     */
    ArrayList<ContactItem> contacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the layout is
        // inflated with it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_choose_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_contact));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(0xFFFFFFFF);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // The contact list is only filled when contacts may be read
        if (MainService.context == null || ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.READ_CONTACTS ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        contacts = AppUtils.getContacts(MainService.context);
        // Inserted at index 0, so position 0 carries the id "all_contacts" and the real contacts
        // start at position 1.
        contacts.add(0, new ContactItem("all_contacts", getString(R.string.all_contacts), ""));

        ContactAdapter contactAdapter = new ContactAdapter(this, contacts);

        ListView mAppListView = (ListView) findViewById(R.id.contacts_list);
        mAppListView.setAdapter(contactAdapter);

        mAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ContactItem contactInfo = contacts.get(position);

                Intent intent = new Intent(appContext, CallNotificationEditActivity.class);
                intent.putExtra("new_contact", contactInfo.id);
                // Needed because the start goes through the application context, which is not an
                // activity and has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                // Closing the chooser means Back from the editor does not return to this list.
                finish();
            }
        });
    }
}
