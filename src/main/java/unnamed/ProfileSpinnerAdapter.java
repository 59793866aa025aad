/*
 * Adapter for the toolbar profile spinner. The closed view and the dropdown rows both show the
 * profile name, each from its own layout. Each view is tagged "DROPDOWN" or "NON_DROPDOWN", so a
 * recycled view of the other kind is inflated again rather than reused with the wrong layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster2.R;

import java.util.List;

class ProfileSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<FuncButtonProfile> items;

    public ProfileSpinnerAdapter(Context context, List<FuncButtonProfile> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
    {
        // A view is reused only if it already carries the DROPDOWN tag; any other view gets the
        // dropdown layout inflated again.
        if (cnvtView == null || !cnvtView.getTag().toString().equals("DROPDOWN")) {
            cnvtView = LayoutInflater.from(context)
                    .inflate(R.layout.custom_spinner_dropdown_item, prnt, false);

            cnvtView.setTag("DROPDOWN");
        }

        TextView tv = (TextView) cnvtView.findViewById(R.id.spinner_item_text);
        tv.setText(getItemText(position));

        return cnvtView;
    }

    /**
     * A position outside the list gives an empty string instead of throwing.
     */
    private String getItemText(int position)
    {
        if (position >= 0 && position < items.size())
            return items.get(position).name;

        return "";
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        // Same reuse rule as getDropDownView, but with the toolbar layout and the NON_DROPDOWN
        // tag.
        if (cnvtView == null || !cnvtView.getTag().toString().equals("NON_DROPDOWN")) {
            cnvtView = LayoutInflater.from(context)
                    .inflate(R.layout.custom_spinner_toolbar, prnt, false);

            cnvtView.setTag("NON_DROPDOWN");
        }

        TextView tv = (TextView) cnvtView.findViewById(R.id.spinner_item_text);
        tv.setText(getItemText(pos));

        return cnvtView;
    }
}
