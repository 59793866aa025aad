/*
 * Shows the function-button actions of the selected profile in a reorderable list, with a profile
 * picker in the activity's toolbar spinner. onCreateView stores the views and the application
 * context in static fields, then fills the spinner and the list. Picking a profile in the spinner
 * saves its id in MainService.settings and reloads the list, while the spinner's last entry opens
 * the profile editor to create a new profile. The add button inserts an action for the lowest
 * unused tap count, and a finished drag reorder rewrites the action table. updateProfileSpinner
 * and updateListView dereference the static views, so onCreateView must have assigned them first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.func_button.FuncButtonProfileSettingsActivity;
import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.List;

public class FuncButtonFragment extends BaseFragment
{
    /**
     * The views are static so the static update methods can reach them without an instance; each
     * onCreateView overwrites them with the newest inflated views.
     */
    static DynamicRecyclingView recyclingView;
    static RelativeLayout firstItemBlock;
    static ImageView firstItemIcon;
    static Spinner profileSpinner;

    /**
     * The action list shown for the current profile, replaced by every updateListView call; the
     * swap runnable writes this list back to the database in its current order.
     */
    public static ArrayList<FuncButtonAction> currentActions;

    /**
     * Application context from onCreateView, used for strings, toasts and starting activities;
     * FLAG_ACTIVITY_NEW_TASK is added to each start because this is not an activity context.
     */
    public static Context context;

    /**
     * Rebuilds the spinner from the stored profiles plus a trailing entry with id -1, then selects
     * the profile whose id equals settings.funcButtonProfileId. Returns without change if settings
     * is null.
     */
    public static void updateProfileSpinner()
    {
        if (MainService.settings == null) {
            AppUtils.logError("FuncButtonFragment.UpdateProfileSpinner MainService.mSettingsInfo == null");
            return;
        }

        // A separate list, because getList returns the same object it keeps in
        // ProfileDatabase.cachedProfiles, and adding the id -1 entry to it would put that entry
        // into the cache.
        List<FuncButtonProfile> spinnerArray = new ArrayList<>();
        final ArrayList<FuncButtonProfile> list = ProfileDatabase.getList();

        if (list != null)
            for (int i = 0; i < list.size(); i++)
                spinnerArray.add(list.get(i));

        // добавляем последним элементом "новый профиль"
        spinnerArray.add(new FuncButtonProfile(-1, context.getString(R.string.new_profile)));
        // The action bar's themed context makes the spinner rows match the toolbar's style.
        ProfileSpinnerAdapter profileAdapter = new ProfileSpinnerAdapter(MainActivity.actionBar.getThemedContext(),spinnerArray);

        profileSpinner.setAdapter(profileAdapter);

        // Falls back to index 0 when no id matches. Example: profiles with ids 3 and 7 give [3, 7,
        // -1]; a saved id of 7 selects index 1.
        int selectedIndex = 0;
        // Выбираем текущий профиль, если удалось найти
        for (int i = 0; i < spinnerArray.size(); i++)
            if (spinnerArray.get(i).id == MainService.settings.funcButtonProfileId)
                selectedIndex = i;

        // The listener is attached before setSelection, so the initial selection can reach it as
        // well; for a real profile that saves the same id again and reloads the list.
        profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id)
            {
                // получаем выбранный объект
                FuncButtonProfile item = (FuncButtonProfile) parent.getItemAtPosition(position);

                // The -1 entry is the "new profile" item, not a stored row; it opens the editor
                // with new_profile set to true instead of changing the active profile.
                if (item.id == -1) {
                    // добавляем новый профиль
                    Intent intent = new Intent(context, FuncButtonProfileSettingsActivity.class);
                    intent.putExtra("new_profile", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // Choosing a stored profile updates both the shared settings and the headset
                    // controller's active config, persists the settings, then reloads the actions
                    // for that profile.
                    MainService.settings.funcButtonProfileId = item.id;
                    MainService.headsetController.config = item;

                    SettingsDb.updateSettings();
                    updateListView();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        profileSpinner.setSelection(selectedIndex);
    }

    /**
     * Loads the current profile's actions from FuncButtonActionDb and hands them to the list. It
     * returns early, leaving the list as it was, when context, settings or the loaded list is
     * null.
     */
    public static void updateListView()
    {
        if (context == null || MainService.settings == null) {
            AppUtils.logError("FuncButtonFragment.UpdateListView mContext == null || MainService.mSettingsInfo == null");
            return;
        }

        currentActions = FuncButtonActionDb.getListByProfile(MainService.settings.funcButtonProfileId);

        if (currentActions == null) {
            AppUtils.logError("FuncButtonFragment.UpdateListView mList == null");
            return;
        }

        // The same list object goes to the view and to the adapter below, so the swap runnable
        // reads the displayed order through currentActions.
        recyclingView.setArray(currentActions);

        // An empty profile shows the first-item hint block, with its icon tinted in the label
        // colour.
        if (currentActions.size() == 0) {
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            firstItemBlock.setVisibility(View.VISIBLE);
        } else
            firstItemBlock.setVisibility(View.GONE);

        FuncButtonActionAdapter adapter = new FuncButtonActionAdapter(context, currentActions);
        recyclingView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.func_button_fragment, container, false);

        // Must be set before updateProfileSpinner and updateListView run below, since both use
        // context.
        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing()) {
            MainActivity.actionBar.show();
        }
        MainActivity.actionBar.setTitle("");
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        firstItemBlock = (RelativeLayout) view.findViewById(R.id.first_item_block);
        firstItemIcon = (ImageView) view.findViewById(R.id.first_item_icon);

        // The spinner belongs to the activity's toolbar, not to this fragment's layout, so it is
        // made visible here and hidden again in onDestroyView.
        profileSpinner = (Spinner) MainActivity.drawerLayout.findViewById(R.id.toolbar_spinner);
        profileSpinner.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            profileSpinner.setDropDownVerticalOffset(-116);
        }

        // Only an explicit value of 0 shows the toast; with null settings no warning appears.
        if (MainService.settings != null && MainService.settings.funcButtonEnabled == 0){
            // функциональная кнопка выключена
            AppUtils.showToast(context, R.string.func_button_off, Toast.LENGTH_LONG);
        }

        // All four conditions must hold: a connected, ready Mi Band 2 whose miBand2Util has no
        // charButton gets the update warning.
        if (MainService.bandController.isConnected() && MainService.bandController.isReady() &&
                MainService.bandController.isMiBand2() && MainService.bandController.miBand2Util.charButton == null) {
            // требуется обновление
            AppUtils.showToast(context, R.string.func_button_need_update, Toast.LENGTH_LONG);
        }

        // Получаем Recycling Listview
        recyclingView = (DynamicRecyclingView) view.findViewById(R.id.list);

        // Обновляем внешний вид списка
        recyclingView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        recyclingView.setLongClickable(true);
        // Called when a drag reorder ends. The action table is dropped, recreated and refilled
        // with the other profiles' actions, then from currentActions in its current list order.
        // Then fixList runs and the list is reloaded.
        recyclingView.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                // Сохраняем изменение порядка
                ArrayList<FuncButtonAction> otherActions = new ArrayList<>();
                // The other profiles' actions are read before the table is dropped; after
                // dropTable they could no longer be read.
                ArrayList<FuncButtonProfile> profiles = ProfileDatabase.getList();
                if (profiles != null)
                    for (FuncButtonProfile profile : profiles)
                        if (profile.id != MainService.settings.funcButtonProfileId) {
                            ArrayList<FuncButtonAction> actions = FuncButtonActionDb.getListByProfile(profile.id);
                            if (actions != null)
                                otherActions.addAll(actions);
                        }
                FuncButtonActionDb.dropTable(FuncButtonActionDb.database);
                FuncButtonActionDb.createTable(FuncButtonActionDb.database);
                for (FuncButtonAction action : otherActions)
                    FuncButtonActionDb.insertRow(action);
                // The current profile's rows are inserted after all others, in the order the drag
                // left them in currentActions.
                for(int i = 0; i < currentActions.size(); i++)
                    FuncButtonActionDb.insertRow(currentActions.get(i));

                FuncButtonActionDb.fixList();
                updateListView();
            }
        });
        // Runs only after recyclingView and the first-item views are assigned, since
        // updateListView dereferences them. A spinner selection can call it too (Robolectric does
        // so at once), so the spinner is filled here as well.
        updateProfileSpinner();
        updateListView();

        // Обработчик нажатия кнопки добавления в список
        Button addButton = (Button) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Finds the lowest tap count from 1 to maxTapCount that the current profile does
                // not use yet. Example: with maxTapCount 3 and counts 1 and 3 taken, newPeriod
                // becomes 2. If every count is taken, the branch at i == maxTapCount shows a toast
                // and returns without inserting.
                int newPeriod = 0;
                for(int i = 1; i < AppSettingsDefaults.maxTapCount + 1; i++)
                    if (!FuncButtonActionDb.isTapCountExists(i, MainService.settings.funcButtonProfileId)) {
                        newPeriod = i;
                        break;
                    } else if (i == AppSettingsDefaults.maxTapCount) {
                        AppUtils.showToast(context, String.format(getString(R.string.func_button_max_tap_count_reached), AppSettingsDefaults.maxTapCount), Toast.LENGTH_SHORT);
                        return;
                    }

                // The -1 id is overwritten with the row id that insertRow returns; all other
                // fields come from AppSettingsDefaults.
                FuncButtonAction fbAction = new FuncButtonAction(-1, MainService.settings.funcButtonProfileId, newPeriod, AppSettingsDefaults.defaultAction, AppSettingsDefaults.defaultActionOnCall, AppSettingsDefaults.defaultTimerId, AppSettingsDefaults.defaultTimerStateOnScreen, AppSettingsDefaults.defaultVibrationTime, AppSettingsDefaults.defaultVibrationDelay, newPeriod);
                fbAction.id = FuncButtonActionDb.insertRow(fbAction);
                updateListView();
            }});

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected for toolbar
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item opens the profile editor without the new_profile extra, unlike the
        // spinner's -1 entry.
        if (id == R.id.toolbar_action_settings)
        {
            Intent intent = new Intent(context, FuncButtonProfileSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the shared toolbar spinner so that screens shown after this fragment do not keep
        // it visible.
        if (profileSpinner != null)
            profileSpinner.setVisibility(View.GONE);
    }
}
