/*
 * Backs the template editor's list: each row shows the element's localized name followed by its
 * own template text, opens the element editor on a tap and starts a drag on a long press. Row ids
 * come from the element objects' hash codes and are declared stable, so a row keeps its id while
 * rows are reordered by dragging. The editor's mode and list view are static fields of
 * NotificationTemplateActivity read here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster.notification.NotificationElementEditActivity;
import evmero.mibandmaster.notification.NotificationTemplateActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

/**
 * Rows of the template editor (NotificationTemplateActivity): each element with its name and its
 * template form, e.g. "Icon  I(3)". A tap edits the element, a long press drags it.
 */
public class NotificationListAdapter extends BaseAdapter {

    Context context;
    ArrayList<NotificationElement> items;

    public NotificationListAdapter(Context context, ArrayList<NotificationElement> items) {
        this.context = context;
        this.items = items;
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
        // Out-of-range positions return -1 instead of throwing.
        if (position < 0 || position >= items.size()) return -1;
        // NotificationElement does not override hashCode, so the id follows the element object
        // itself and stays the same when the row moves.
        return items.get(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Picks the string resource that names the element. H and R, and the fallback at the end, have
     * two wordings chosen by the editor's mode. Any type not tested here, such as typeB, gets the
     * fallback.
     */
    int getTitle(NotificationElement element) {
        int type = element.type;
        boolean first = NotificationTemplateActivity.mode == NotificationTemplateActivity.modeFirst;
        if (type == NotificationTemplateActivity.typeI) return R.string.notification_element0;
        if (type == NotificationTemplateActivity.typeV) return R.string.notification_element1;
        if (type == NotificationTemplateActivity.typeD) return R.string.notification_element2;
        if (type == NotificationTemplateActivity.typeT) return R.string.notification_element3;
        if (type == NotificationTemplateActivity.typeH) return first ? R.string.notification_element4a : R.string.notification_element4b;
        if (type == NotificationTemplateActivity.typeR) return first ? R.string.notification_element5a : R.string.notification_element5b;
        if (type == NotificationTemplateActivity.typeN) return R.string.notification_element6;
        if (type == NotificationTemplateActivity.typeM) return R.string.notification_element7;
        if (type == NotificationTemplateActivity.typeJ) return R.string.notification_element8;
        return first ? R.string.notification_element4c : R.string.notification_element5c;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotificationElement element = items.get(position);
        // A fresh row is inflated on every call rather than reusing convertView, so the click
        // handlers set below always belong to this element.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        // toTemplateString takes a list, so the element is wrapped alone to get just its own text,
        // for example I(3).
        ArrayList<NotificationElement> one = new ArrayList<>();
        one.add(element);
        ((TextView) view.findViewById(R.id.name)).setText(context.getString(getTitle(element)) + "  "
                + NotificationTemplateActivity.toTemplateString(one));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationElementEditActivity.class);
                intent.putExtra("type", element.type);
                // The position is looked up at tap time rather than captured, so it is still
                // correct after the element has been dragged elsewhere.
                intent.putExtra("position", items.indexOf(element));
                // Needed because starting an activity from a context that is not an Activity
                // requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Starts the drag by the row's stable id; returning false leaves the long press
                // unconsumed.
                NotificationTemplateActivity.listView.startDrag(getItemId(position));
                return false;
            }
        });
        return view;
    }
}
