/*
 * Binds function-button actions to list rows: each row shows the tap count and the action pair, a
 * tap opens FuncButtonActionEditActivity for the row's id, and a long press starts a drag in
 * FuncButtonFragment.recyclingView. The constructor takes the inflater from the action bar's
 * themed context and sets it only when MainActivity.actionBar and that context exist, and getView
 * depends on it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.func_button.FuncButtonActionEditActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

public class FuncButtonActionAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<FuncButtonAction> items;

    public FuncButtonActionAdapter(Context context, ArrayList<FuncButtonAction> items) {
        // Save data
        this.context = context;
        this.items = items;

        // Get current theme
        if (MainActivity.actionBar != null) {
            Context actionBarContext = MainActivity.actionBar.getThemedContext();
            if (actionBarContext != null) {
                // Applying the light or dark transparent theme to this context before fetching the
                // inflater gives inflated rows the current theme.
                if (MainActivity.lightTheme)
                    actionBarContext.setTheme(R.style.AppThemeLight_Transparent);
                else
                    actionBarContext.setTheme(R.style.AppThemeDark_Transparent);
                inflater = (LayoutInflater) actionBarContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // -1 marks an out-of-range position; any other id is the item's hashCode, which
        // hasStableIds declares fixed.
        try { return getItem(position).hashCode(); } catch (IndexOutOfBoundsException x) { return -1; }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A new row is inflated on every call; convertView is not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Current item
        final FuncButtonAction item = (FuncButtonAction) getItem(position);

        // Get inflater
        View gridView = inflater.inflate(R.layout.func_button_item, parent, false);

        // Set title
        TextView butText = (TextView) gridView.findViewById(R.id.tap_count);
        // func_button_tap_count is a format string filled with item.tapCount.
        butText.setText(String.format(context.getResources().getString(R.string.func_button_tap_count),
                item.tapCount));

        // Set action
        butText = (TextView) gridView.findViewById(R.id.action);
        // Both parts are looked up by index, so action and actionOnCall must lie within
        // func_button_actions and func_button_actions_on_call. For example, action 2 and
        // actionOnCall 0 show the third and the first entries joined by " + ".
        butText.setText(context.getResources().getStringArray(R.array.func_button_actions)[item.action] +
                " + " + context.getResources().getStringArray(R.array.func_button_actions_on_call)[item.actionOnCall]);

        // Edit button
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FuncButtonFragment.context,
                        FuncButtonActionEditActivity.class);
                intent.putExtra("id", item.id);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from FuncButtonFragment.context
                // even when that context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FuncButtonFragment.context.startActivity(intent);
            }
        });

        // Remove button
        gridView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                FuncButtonFragment.recyclingView.startDrag(getItemId(position));
                return false;
            }
        });

        return gridView;
    }

}
