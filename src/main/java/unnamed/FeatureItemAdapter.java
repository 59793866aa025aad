/*
 * Binds a caller-owned FeatureItem list to checkable rows and hands long presses to the drag view.
 * A tap writes straight into the item, so the caller reads the state the user chose back from the
 * same list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

/**
 * Rows of the Mi Band 3 menu editor: a tap shows or hides an item, a long press drags it to
 * another place. Row ids are the item types, which the drag list needs to be stable.
 */
public class FeatureItemAdapter extends BaseAdapter
{
    final Context context;
    final DynamicRecyclingView list;
    final ArrayList<FeatureItem> items;

    public FeatureItemAdapter(Context context, DynamicRecyclingView list, ArrayList<FeatureItem> items)
    {
        this.context = context;
        this.list = list;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are item types, so the drag view can follow a row as it moves, which requires the
        // types in the list to be unique. A position past the end gives -1.
        return position < items.size() ? items.get(position).getType() : -1;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        if (view == null)
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        final FeatureItem item = items.get(position);
        final CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        // The type indexes the menu_features string array, and a type beyond its length shows a
        // dash instead of throwing.
        String[] names = context.getResources().getStringArray(R.array.menu_features);
        text.setText(item.getType() < names.length ? names[item.getType()] : "-");
        text.setChecked(item.isEnabled());
        // Both listeners are replaced on every bind, so a recycled row always acts on the item it
        // now shows.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                item.setEnabled(!item.isEnabled());
                text.setChecked(item.isEnabled());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The id is looked up when the press happens. The drag view's return value becomes
                // onLongClick's result and decides whether the press counts as handled.
                return list.startDrag(getItemId(position));
            }
        });
        return view;
    }
}
