/*
 * Feeds a list of AppItem entries into rows of the app_item layout, showing each app's name and
 * icon. The entry whose packageName is "all_apps" gets a generic apps drawable passed through
 * IconUtils, while real packages get their installed icon from AppUtils.getAppIcon. Rows are
 * inflated from the action bar's themed context when one exists, and from the given context
 * otherwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<AppItem> items;
    Context context;
    
    public AppListAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;

        // The inflater comes from the action bar's themed context, set to the transparent light or
        // dark theme that matches MainActivity.lightTheme. Without an action bar or themed context
        // it stays null, and getView falls back to LayoutInflater.from(context).
        if (MainActivity.actionBar != null){
            Context contextThemeWrapper = MainActivity.actionBar.getThemedContext();
            if (contextThemeWrapper != null) {
                contextThemeWrapper.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent: R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place in the list, not the app.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = (inflater != null ? inflater : LayoutInflater.from(context)).inflate(R.layout.app_item, parent, false);
        }
        
        AppItem appInfo = (AppItem)getItem(position);
        
        TextView textView = (TextView)v.findViewById(R.id.app_name);
        textView.setText(appInfo.name);
        
        if (appInfo.packageName.equals("all_apps"))
        {
            ((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(IconUtils.prepareIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_apps_white_24dp)));
        }
        else
        {
            Drawable appIcon = AppUtils.getAppIcon(context, appInfo.packageName);

            if (null != appIcon)
            {
                ((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(appIcon);                
            }
        }
        
        return v;
    }
}
