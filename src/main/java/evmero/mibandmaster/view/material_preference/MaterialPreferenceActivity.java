/*
 * Abstract settings activity that calls initPreferences before the parent onCreate, so the title,
 * key and colour are set first.
 */
package evmero.mibandmaster.view.material_preference;

import android.os.Bundle;

public abstract class MaterialPreferenceActivity extends MaterialMainActivity {

    public abstract void initPreferences(Bundle savedInstanceState );

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        initPreferences(savedInstanceState);

          super.onCreate(savedInstanceState);
    }



}
