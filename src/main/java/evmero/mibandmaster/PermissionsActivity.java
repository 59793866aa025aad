/*
 * Shows a screen that ignores the back button and asks for location, SMS, phone, call, contacts,
 * call log and storage permissions in one request from its next button. Once storage access is
 * granted, it closes and starts MainService as a foreground service if the service has not been
 * created in this process; otherwise it just closes.
 */
package evmero.mibandmaster;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import evmero.mibandmaster2.R;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Экран запроса необходимых для работы приложения разрешений
 */

public class PermissionsActivity extends AppCompatActivity
{

    static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies to the window.
        setTheme(R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions_activity);

        appContext = getApplicationContext();

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(getResources().getColor(R.color.colorBackground_ThemeDark));

        final Activity permissionsActivity = this;
        TextView nextButton = (TextView)findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ActivityCompat.requestPermissions(permissionsActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG}, 456);
                }
            });
    }

    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 456 is the request code passed from the next button; results of any other request are
        // ignored.
        if (requestCode != 456) return;
        // Only storage access decides whether to continue, and the other permissions may be
        // denied. When storage is denied the screen stays open for another try.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) return;
        // MainService.context stays null until the service's onCreate has run, so it shows whether
        // the service exists in this process.
        if (MainService.context == null)
        {
            finish();
            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
        }
        else
        {
            finish();
        }
    }

}
