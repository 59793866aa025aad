// Stand-in for the phone's contacts provider (authority com.android.contacts): answers the phone
// lookup, the contact-name query and the phone list that the app's contact helpers make, from a
// list a test fills.
package evmero.mibandmaster;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {
    /** Contacts as {id, name, number}. */
    public static final List<String[]> contacts = new ArrayList<>();

    /** Registers the provider for the contacts authority, with the given contacts. */
    public static void install(String[]... entries) {
        contacts.clear();
        for (String[] e : entries) contacts.add(e);
        Robolectric.buildContentProvider(ContactsProviderStandIn.class).create(ContactsContract.AUTHORITY);
    }

    static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    @Override public boolean onCreate() { return true; }

    /**
     * The selection string and sortOrder are ignored, and any URI outside phone_lookup and
     * contacts returns every contact, unlike the real provider, which filters and sorts the rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String> path = uri.getPathSegments();
        for (String[] c : contacts) {
            boolean match;
            if (!path.isEmpty() && path.get(0).equals("phone_lookup"))
                match = digits(c[2]).equals(digits(uri.getLastPathSegment()));
            else if (!path.isEmpty() && path.get(0).equals("contacts"))
                match = selectionArgs == null || selectionArgs.length == 0 || c[0].equals(selectionArgs[0]);
            else
                match = true;
            if (!match) continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String col = columns[i];
                if (col.equals(ContactsContract.Contacts._ID) || col.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) row[i] = c[0];
                else if (col.equals(ContactsContract.Contacts.DISPLAY_NAME)) row[i] = c[1];
                else if (col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) row[i] = c[2];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override public String getType(Uri uri) { return null; }
    /**
     * insert, delete and update change nothing here, unlike the contacts provider, which writes
     * the rows.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
