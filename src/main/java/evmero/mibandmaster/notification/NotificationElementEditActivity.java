/*
 * Preference screen for one element of a notification template. onCreate resolves the element from
 * the type and position extras. onDialogResult copies the element's fields into the preference
 * widgets and shows only the ones its type uses, and onPreferenceChanged writes every preference
 * value back into the element and re-renders. Toolbar actions either send a test alert for the
 * element to a connected band on a worker thread or delete it from the shared list. On destroy the
 * template activity, if still alive, rebuilds its template string and list.
 */
package evmero.mibandmaster.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.AlertUtil;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.IconUtils;
import unnamed.NotificationElement;
import unnamed.PreferenceHolder;

/**
 * Edits one entry of NotificationTemplateActivity.elements, chosen by the "position"
 * extra. Changes go straight into that shared list entry.
 */
public class NotificationElementEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {

    /**
     * Stays null when an extra is missing or the position is out of range; the preference
     * callbacks check for that and do nothing.
     */
    NotificationElement element;
    Context appContext;

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (element == null) {
            AppUtils.logError("NotificationElementEditActivity.onPreferenceSettingsChanged mNotificationElement == null");
            return;
        }


        // All seven values are copied whatever the element type, with the AppSettingsDefaults
        // values used for any key not yet stored.
        element.icon = AppUtils.getIntPreference(sharedPreferences, "icon", AppSettingsDefaults.defaultIcon);
        element.vibration = AppUtils.getIntPreference(sharedPreferences, "vibration", AppSettingsDefaults.defaultVibration);
        element.delay = AppUtils.getIntPreference(sharedPreferences, "delay", AppSettingsDefaults.defaultDelay);
        element.text = sharedPreferences.getString("text", AppSettingsDefaults.defaultText);
        // The text_type checkbox ends up in variant, which is compared with 1 both when ticking
        // the checkbox and when choosing the alert type for a test.
        element.variant = AppUtils.getIntPreference(sharedPreferences,"text_type", AppSettingsDefaults.defaultTextType);
        element.value = AppUtils.getIntPreference(sharedPreferences, "text_pieces", AppSettingsDefaults.defaultTextPieces);
        element.color = AppUtils.getIntPreference(sharedPreferences, "color", AppSettingsDefaults.defaultColor);

        // The template string is rebuilt from the shared list right away, then the widgets are
        // re-filled from the element and the unit summaries redrawn, so the screen matches what
        // was stored.
        NotificationTemplateActivity.refreshTemplateString();
        this.onDialogResult(false);
        onDialogCancel();
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle("--");
        // The real title is set in onCreate once the element type is known.
        setPreferenceKey("notification_element");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    @Override
    public void onDialogResult(boolean positive) {
        if (element == null) {
            AppUtils.logError("NotificationElementEditActivity.onCreatePreferences mNotificationElement == null");
            return;
        }

        // Returns quietly if the preference fragment is not there yet, since there are no widgets
        // to fill.
        PreferenceHolder holder = getContentFragment();
        if (holder == null)
            return;

        IconPreference ipIcon = (IconPreference) holder.findPreference("icon");
        // The icon preview is loaded from the element's icon id, and setSelectedIcon keeps the
        // picker on the same id.
        ipIcon.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, element.icon)));
        ipIcon.setSelectedIcon(element.icon);

        IntEditTextPreference etpVibration = (IntEditTextPreference) holder.findPreference("vibration");
        etpVibration.setText(String.valueOf(element.vibration));

        IntEditTextPreference etpDelay = (IntEditTextPreference) holder.findPreference("delay");
        etpDelay.setText(String.valueOf(element.delay));

        final CustomEditTextPreference etpText = (CustomEditTextPreference) holder.findPreference("text");
        etpText.setText(element.text);

        final CheckBoxPreference cbpTextType = (CheckBoxPreference) holder.findPreference("text_type");
        // The checkbox is ticked only when variant is exactly 1.
        cbpTextType.setChecked(element.variant == 1);

        final IntEditTextPreference etpTextPieces = (IntEditTextPreference) holder.findPreference("text_pieces");
        etpTextPieces.setText(String.valueOf(element.value));

        final ColorPreference cpColor = (ColorPreference) holder.findPreference("color");
        cpColor.setSelectedColor(element.color);


        // Only the preferences that apply to the element's type are switched on
        ipIcon.setVisible(false);
        etpVibration.setVisible(false);
        etpDelay.setVisible(false);
        etpText.setVisible(false);
        cbpTextType.setVisible(false);
        etpTextPieces.setVisible(false);
        cpColor.setVisible(false);

        // Each type shows one group: typeI the icon, typeV the vibration, typeD the delay, typeT
        // the text plus the text-type checkbox, typeH and typeR the checkbox plus the piece count,
        // typeJ the colour; any other type, typeN and typeM included, leaves all seven hidden.
        if (element.type == NotificationTemplateActivity.typeI)
            ipIcon.setVisible(true);
        else if (element.type == NotificationTemplateActivity.typeV)
            etpVibration.setVisible(true);
        else if (element.type == NotificationTemplateActivity.typeD)
            etpDelay.setVisible(true);
        else if (element.type == NotificationTemplateActivity.typeT) {
            etpText.setVisible(true);
            cbpTextType.setVisible(true);
        } else if (element.type == NotificationTemplateActivity.typeH || element.type == NotificationTemplateActivity.typeR) {
            cbpTextType.setVisible(true);
            etpTextPieces.setVisible(true);
        } else if (element.type == NotificationTemplateActivity.typeJ)
            cpColor.setVisible(true);
    }

    @Override
    public void onDialogCancel() {

        PreferenceHolder holder = getContentFragment();
        if (holder == null)
            return;

        IntEditTextPreference etpVibration = (IntEditTextPreference) holder.findPreference("vibration");
        // Each summary appends a unit to the widget's current text, so a vibration of 300 shows as
        // 300 followed by the ms string.
        etpVibration.setSummary(etpVibration.getText() + " " + getString(R.string.ms));

        IntEditTextPreference etpDelay = (IntEditTextPreference) holder.findPreference("delay");
        etpDelay.setSummary(etpDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference etpPieces = (IntEditTextPreference) holder.findPreference("text_pieces");
        etpPieces.setSummary(etpPieces.getText() + " " + getString(R.string.pieces));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();


        Intent intent = getIntent();
        if (intent == null)
            return;

        // -1 marks a missing extra; the type is used only to choose the title, while the element
        // itself comes from position.
        int type = intent.getIntExtra("type", -1);
        if (type == -1) {
            AppUtils.logError("NotificationElementEditActivity.onCreate type == -1");
            return;
        }

        int position = intent.getIntExtra("position", -1);
        if (position == -1) {
            AppUtils.logError("NotificationElementEditActivity.onCreate position == -1");
            return;
        }

        // A stale position is caught and logged, which leaves element null and the title as the
        // placeholder.
        try {
            element = NotificationTemplateActivity.elements.get(position);
        } catch (IndexOutOfBoundsException e) {
            AppUtils.logError("NotificationElementEditActivity.onCreate IndexOutOfBoundsException " + e.toString());
            return;
        }


        // typeN and typeM get the no-parameters title because no preference is shown for them.
        setTitle(getString(type == NotificationTemplateActivity.typeN || type == NotificationTemplateActivity.typeM ? R.string.no_params : R.string.params));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the check and delete actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // instance is checked because the template screen may already be gone; otherwise its
        // string and list are rebuilt to show edits or a deletion.
        if (NotificationTemplateActivity.instance != null) {
            NotificationTemplateActivity.refreshTemplateString();
            NotificationTemplateActivity.updateListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.toolbar_action_check:
                // Without a connected band the action is consumed and nothing is sent.
                if (MainService.bandController == null || !MainService.bandController.isConnected())
                    return true;

                // Sends a test of this element to the band
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Mail is the default alert type; a variant of 1 switches the text-based
                        // tests to a call alert.
                        byte alertType = AlertUtil.typeMail;
                        if (element.variant == 1)
                            alertType = AlertUtil.typeCall;

                        if (element.type == NotificationTemplateActivity.typeI) {
                            MainService.bandController.alertUtil.sendNotificationIcon(element.icon);

                        } else if (element.type == NotificationTemplateActivity.typeV) {
                            MainService.bandController.alertUtil.sendCustomAlert(element.vibration, 0, 1);

                        } else if (element.type == NotificationTemplateActivity.typeT) {
                            // Bands without text-alert support get the text as the body of a
                            // titled mail alert instead.
                            if (MainService.bandController.isTextAlertSupported())
                                MainService.bandController.alertUtil.sendAlertText(alertType, element.text, AppSettingsDefaults.alertMode);
                            else
                                MainService.bandController.alertUtil.sendAlertTitle(AlertUtil.typeMail, "User text", element.text, AppSettingsDefaults.alertMode);

                        } else if (element.type == NotificationTemplateActivity.typeH || element.type == NotificationTemplateActivity.typeR) {
                            // Sample text depends on the template mode: in modeFirst typeH sends
                            // header and typeR sends content, otherwise typeH sends +123456 and
                            // typeR Hello!, each split into element.value pieces.
                            String txt = "Hello!";
                            if (element.type == NotificationTemplateActivity.typeH) {
                                if (NotificationTemplateActivity.mode == NotificationTemplateActivity.modeFirst)
                                    txt = "header";
                                else
                                    txt = "+123456";
                            }
                            if (NotificationTemplateActivity.mode == NotificationTemplateActivity.modeFirst && element.type == NotificationTemplateActivity.typeR)
                                txt = "content";

                            MainService.bandController.alertUtil.sendAlertTextPieces(alertType, txt, element.value, AppSettingsDefaults.alertMode);
                        } else if (element.type == NotificationTemplateActivity.typeB) {
                            String txtTitle = "";
                            String txtContent = "";

                            // typeB sends a titled alert: header and content in modeFirst,
                            // otherwise +123456 with an empty body.
                            if (NotificationTemplateActivity.mode == NotificationTemplateActivity.modeFirst) {
                                txtTitle = "header";
                                txtContent = "content";
                            } else
                                txtTitle = "+123456";
                            MainService.bandController.alertUtil.sendAlertTitle(AlertUtil.typeMail, txtTitle, txtContent, AppSettingsDefaults.alertMode);

                        } else if (element.type == NotificationTemplateActivity.typeN)
                            MainService.bandController.alertUtil.sendCallAlert();

                        else if (element.type == NotificationTemplateActivity.typeM)
                            MainService.bandController.alertUtil.sendMailAlert();

                        else if (element.type == NotificationTemplateActivity.typeJ)
                            MainService.bandController.alertUtil.sendAlertColor(element.color);
                    }
                }).start();
                break;

            case R.id.toolbar_action_delete:
                // The element object itself is removed from the shared list, so the right entry
                // goes even if positions have shifted; finish then leads to onDestroy, which
                // refreshes the template screen.
                NotificationTemplateActivity.elements.remove(element);
                NotificationTemplateActivity.refreshTemplateString();
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
