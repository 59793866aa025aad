/*
 * Adapts a caller-owned list of City objects to two-line platform rows. The list is held by
 * reference, not copied, so edits the caller makes appear once the adapter is told that its data
 * changed.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the city search results: the city name, then "country (id)".
 */
public class CityAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<City> cities;

    public CityAdapter(Context context, ArrayList<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public City getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing one is inflated. Both text views
        // are then overwritten for this position, so no text is left over from the previous row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Example: id "123", country "DE" and name "Berlin" show Berlin above "DE (123)".
        City city = cities.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(city.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(city.country + " (" + city.id + ")");
        return view;
    }
}
