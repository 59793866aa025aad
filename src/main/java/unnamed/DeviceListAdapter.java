/*
 * Adapts a caller-owned list of Bluetooth devices to two-line rows and tracks one selected
 * position. setSelectedPosition only records the index, so the highlight moves only when the rows
 * are next redrawn.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of found Bluetooth devices (name and address) for the band and scale search screens; the
 * picked row is highlighted.
 */
public class DeviceListAdapter extends BaseAdapter
{
    final Context context;
    final ArrayList<BluetoothDevice> devices;
    /**
     * -1 means no row is selected, since no row position is negative.
     */
    int selectedPosition = -1;

    public DeviceListAdapter(Context context, ArrayList<BluetoothDevice> devices)
    {
        this.context = context;
        this.devices = devices;
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    @Override
    public int getCount()
    {
        return devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // A device may report no name, which is shown as a dash. The address line is always
        // filled.
        BluetoothDevice device = devices.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(device.getName() == null ? "-" : device.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
        // Both branches set the background, which a recycled row needs so that it does not keep
        // the previous row's highlight. The selected tint is a translucent blue.
        view.setBackgroundColor(position == selectedPosition ? 0x402196F3 : Color.TRANSPARENT);
        return view;
    }
}
