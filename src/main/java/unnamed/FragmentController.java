/*
 * Gives callers one object for driving a FragmentHost. Each method forwards to one of two targets:
 * the host's fragmentManager field, for lifecycle, menu, configuration, view creation and state
 * saving, or the host itself, for loaders and the fragment manager getter. The host is the only
 * state and is never replaced, so all calls reach the same manager.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class FragmentController {
    /**
     * Set once through create and read by every forwarding method.
     */
    private final FragmentHost<?> host;

    /**
     * Private, so instances come only from create.
     */
    private FragmentController(FragmentHost<?> host) {
        this.host = host;
    }

    public static final FragmentController create(FragmentHost<?> callbacks) {
        return new FragmentController(callbacks);
    }

    public void noOp() {

    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The fragment manager creates the view for this tag and attribute set, and its result is
        // returned unchanged.
        return host.fragmentManager.onCreateView(parent, name, context, attrs);
    }

    public BaseFragment findFragmentByWho(String who) {
        return host.fragmentManager.findFragmentByWho(who);
    }

    public FragmentManager getFragmentManager() {
        // Goes through the host's getter rather than reading the fragmentManager field directly as
        // most other methods here do.
        return host.getFragmentManager();
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        host.fragmentManager.dispatchConfigurationChanged(newConfig);
    }

    /**
     * Takes the same two types that saveAllState and getFragmentManagerState return, so state
     * saved through this controller can be handed back here.
     */
    public void restoreAllState(Parcelable state, FragmentManagerState nonConfig) {
        host.fragmentManager.restoreAllState(state, nonConfig);
    }

    public void attachFragment(BaseFragment fragment) {
        // The host fills two of attachFragment's arguments before the fragment itself.
        host.fragmentManager.attachFragment(host, host, fragment);
    }

    public void restoreLoaderNonConfig(SimpleArrayMap<String, LoaderManager> arrayMap) {
        // Accepts a map of the type getLoaderNonConfig returns and passes it to the host.
        host.restoreLoaderNonConfig(arrayMap);
    }

    public void dumpLoaders(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        host.dumpLoaders(prefix, fd, writer, args);
    }

    public void dispatchMultiWindowModeChanged(boolean isInMultiWindowMode) {
        host.fragmentManager.dispatchMultiWindowModeChanged(isInMultiWindowMode);
    }

    public boolean dispatchPrepareOptionsMenu(Menu menu) {
        // The menu and selection dispatchers return the fragment manager's boolean unchanged.
        return host.fragmentManager.dispatchPrepareOptionsMenu(menu);
    }

    public boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        return host.fragmentManager.dispatchCreateOptionsMenu(menu, menuInflater);
    }

    public boolean dispatchOptionsItemSelected(MenuItem item) {
        return host.fragmentManager.dispatchOptionsItemSelected(item);
    }

    public LoaderManager getLoaderManager() {
        return host.getLoaderManager();
    }

    public void dispatchOptionsMenuClosed(Menu menu) {
        host.fragmentManager.dispatchOptionsMenuClosed(menu);
    }

    public boolean dispatchContextItemSelected(MenuItem item) {
        return host.fragmentManager.dispatchContextItemSelected(item);
    }

    public void dispatchPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        host.fragmentManager.dispatchPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    public void dispatchDestroyView() {
        host.fragmentManager.dispatchDestroyView();
    }

    public void setRetainLoaders(boolean retain) {
        // Loader calls like this one go to the host, not to the fragment manager.
        host.setRetainLoaders(retain);
    }

    public Parcelable saveAllState() {
        // Gives the Parcelable that restoreAllState takes as its first argument.
        return host.fragmentManager.saveAllState();
    }

    public FragmentManagerState getFragmentManagerState() {
        // Gives the FragmentManagerState that restoreAllState takes as its second argument.
        return host.fragmentManager.getFragmentManagerState();
    }

    public void dispatchStart() {
        host.fragmentManager.dispatchStart();
    }

    public void dispatchResume() {
        host.fragmentManager.dispatchResume();
    }

    public void dispatchPause() {
        host.fragmentManager.dispatchPause();
    }

    public void dispatchStop() {
        host.fragmentManager.dispatchStop();
    }

    public void dispatchDestroy() {
        host.fragmentManager.dispatchDestroy();
    }

    public void dispatchDetach() {
        host.fragmentManager.dispatchDetach();
    }

    public void dispatchActivityCreated() {
        host.fragmentManager.dispatchActivityCreated();

    }

    public void dispatchLowMemory() {
        host.fragmentManager.dispatchLowMemory();
    }

    public void dispatchTrimMemory() {
        host.fragmentManager.dispatchTrimMemory();
    }

    public boolean isMenuVisible() {
        return host.fragmentManager.isMenuVisible();
    }

    public void doLoaderStart() {
        // The loader start, stop and destroy calls are plain forwards to the host, in whatever
        // order the caller makes them.
        host.doLoaderStart();
    }

    public void doLoaderStop() {
        host.doLoaderStop();
    }

    public void doLoaderDestroy() {
        host.doLoaderDestroy();
    }

    public SimpleArrayMap<String, LoaderManager> getLoaderNonConfig() {
        // Returns the host's loader map, which restoreLoaderNonConfig accepts back.
        return host.getLoaderNonConfig();
    }
}
