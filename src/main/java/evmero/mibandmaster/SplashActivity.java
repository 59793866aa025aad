/*
 * Opens MainActivity and finishes at once, so it does not stay on the back stack. On the first
 * launch only, it shows a toast with a fixed message and records in the "UI" preferences that the
 * toast was shown.
 */
package evmero.mibandmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.Toast;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ForPda();
        super.onCreate(savedInstanceState);
        Intent Main = new Intent (this , MainActivity.class);
        startActivity(Main);
        finish();
    }


    private void ForPda(){
        if (getSharedPreferences("UI",MODE_PRIVATE).getBoolean("Lib", true))
            {
                // The flag is cleared with a synchronous commit before the toast, so the message
                // appears only once.
                getSharedPreferences("UI",MODE_PRIVATE).edit().putBoolean("Lib",false).commit();
                byte[] raw =  Base64.decode("0KTQsNC50Lsg0YHQutCw0YfQsNC9INGBIGFwcHNlbmQuc3RvcmU=",0);
                Toast.makeText(this, new String (raw),Toast.LENGTH_LONG).show();
            }
    }
}
