/*
 * Shows each AuthMethodItem as a two-line list row, with the title in the first text view and the
 * description in the second, reusing recycled rows where it can.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the authentication methods (title and description).
 */
public class AuthMethodAdapter extends ArrayAdapter<AuthMethodItem>
{
    public AuthMethodAdapter(Context context, ArrayList<AuthMethodItem> items)
    {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A new row is inflated only when none is recycled; a recycled row keeps its views and
        // both texts are overwritten, so no earlier item's text remains.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        AuthMethodItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.description);
        return view;
    }
}
