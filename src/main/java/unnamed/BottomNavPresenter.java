/*
 * Connects a MenuBuilder to a BottomNavigationMenuView: setMenuView must be called before
 * initForMenu, which stores the menu and passes it to the view. updateMenuView forwards refresh
 * requests to the view unless setUpdateLocked(true) is in effect, and the expanded flag picks
 * which of two view calls runs. State saving copies the view's selected item id into a Parcelable
 * SavedState, and restoring hands that id back to the view. The submenu, action-item and a/b item
 * callbacks return false, and the close and callback hooks do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.internal.BottomNavigationMenuView;

public class BottomNavPresenter implements MenuPresenter {

    private MenuBuilder menu;

    private BottomNavigationMenuView menuView;

    /**
     * While true, updateMenuView returns early, so menu changes do not reach the view until the
     * lock is cleared.
     */
    private boolean updateLocked = false;

    /**
     * Returned by getId and set only through setSelectedId; it is not kept in step with the view's
     * selection.
     */
    private int selectedId;

    /**
     * Writes and reads a single int in the same order, so createFromParcel gives back exactly the
     * id that writeToParcel stored.
     */
    static class SavedState implements Parcelable {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public void onNoop() {
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int selectedItemId;

        SavedState() {
        }

        SavedState(Parcel in) {
            this.selectedItemId = in.readInt();
        }

        public void onNoop() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.selectedItemId);
        }
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    @Override
    public void onNoop() {
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        // menuView must already be set through setMenuView, or this line throws a
        // NullPointerException.
        this.menuView.a(this.menu);
    }

    public void setMenuView(BottomNavigationMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void setCallback(Callback cb) {
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public void updateMenuView(boolean expanded) {
        if (this.updateLocked) {
            return;
        }
        if (expanded) {
            this.menuView.a();
        } else {
            this.menuView.b();
        }
    }

    @Override
    public int getId() {
        return this.selectedId;
    }

    public void setUpdateLocked(boolean locked) {
        this.updateLocked = locked;
    }

    @Override
    public boolean a(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean b(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState();
        // The saved id comes from the view's current selection, not from the selectedId field.
        savedState.selectedItemId = this.menuView.getSelectedItemId();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable type, and null, fails the instanceof check and leaves the view's
        // selection unchanged.
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            this.menuView.a(savedState.selectedItemId);
        }
    }

}
