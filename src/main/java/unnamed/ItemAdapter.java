/*
 * Adapts a list of ListItem entries to a list view: one row per item shows its label, and the
 * item's id serves as the row id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster2.R;

import java.util.ArrayList;

/**
 * List adapter that shows the label of each ListItem (layout item, text view name).
 */
public class ItemAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so its later changes show once the adapter is told
     * the data changed.
     */
    ArrayList<ListItem> items;
    LayoutInflater inflater;

    public ItemAdapter(Context context, ArrayList<ListItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is offered; the label
        // is set on every call because a recycled row still shows its previous item.
        if (convertView == null) convertView = inflater.inflate(R.layout.item, parent, false);
        ((TextView) convertView.findViewById(R.id.name)).setText(items.get(position).label);
        return convertView;
    }
}
