/*
 * Edits a notification template, a string of one-letter codes each followed by a bracketed
 * argument, as a reorderable list. On creation the template string is parsed into elements and
 * shown in a DynamicRecyclingView. Floating buttons append new elements; most of them also open
 * NotificationElementEditActivity for the new position. Drag swaps, additions and clearing keep
 * the list and the string in step through refreshTemplateString and updateListView. The state
 * lives in static fields, so it outlives any one screen and can be reached without an instance;
 * updateListView needs onCreate to have set appContext and listView first.
 */
package evmero.mibandmaster.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.DynamicRecyclingView;
import evmero.mibandmaster2.R;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.NotificationElement;
import unnamed.NotificationListAdapter;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;

public class NotificationTemplateActivity   extends AppCompatActivity {

    /**
     * Set in onCreate to the application context. updateListView does nothing while it is null,
     * and addElement starts the edit screen from it, which is why that intent carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context appContext;

    /**
     * Working copy of the parsed template. The same list is handed to the list view and to each
     * new adapter, so changes made to it in place show up after updateListView.
     */
    static ArrayList<NotificationElement> elements;

    public static DynamicRecyclingView listView;

    /**
     * Passed as the template id of the test notification sent from the check action.
     */
    public static int templateId;
    /**
     * Serialized form of the elements. onCreate only overwrites it when the intent has a
     * "template" extra, so otherwise the last value is parsed again.
     */
    public static String templateString;

    /**
     * Values stored in NotificationElement.type. Each maps to one or two serialization letters: I,
     * V, D, T/C, H/G, R/E, N, M, J and B, with the variant choosing between a pair.
     */
    public static int typeD = 2;
    public static int typeT = 3;
    public static int typeH = 4;
    public static int typeR = 5;
    public static int typeN = 6;
    public static int typeM= 7;
    public static int typeJ = 8;
    public static int typeB = 10;
    public static int typeI = 0;
    public static int typeV = 1;

    /**
     * Compared with the intent's "type" extra, which is -1 when absent. The mode picks which
     * optional buttons are shown, their titles, and the sample header and message of the test
     * notification.
     */
    public static int modeNone = 0;
    public static int modeFirst = 1;
    public static int modeSecond = 2;
    public static int modeThird = 3;
    public static  int mode;

    /**
     * Run from onDestroy after instance has been cleared, if one is set.
     */
    public static Runnable pendingAction;
    /** The open template screen, null when it is closed. */
    public static NotificationTemplateActivity instance;

    /**
     * Builds the string by appending letter plus "(argument)" for each element in list order. N, M
     * and B write empty brackets. For T, H and R, variant 1 selects C, H and R, and any other
     * variant selects T, G and E. A type that matches none of the branches adds nothing, and an
     * empty list gives "".
     */
    public static String toTemplateString(ArrayList<NotificationElement>  elements) {
        String templateString = "";
        for(int i = 0; i < elements.size(); i++) {
            NotificationElement element = elements.get(i);
            if (element.type == typeI) {
                templateString += "I(" + element.icon + ")";
            } else if (element.type == typeV) {
                templateString += "V(" + element.vibration + ")";
            } else if (element.type == typeD) {
                templateString += "D(" + element.delay + ")";
            } else if (element.type == typeT) {
                // Backslashes are escaped first so the backslashes added before brackets are not
                // doubled. For example, text a(b) is written as T(a\(b\)), which
                // parseTemplateString reads back as a(b).
                String text = element.text
                        .replace("\\", "\\\\")
                        .replace("(", "\\(")
                        .replace(")", "\\)");

                if (element.variant == 1) {
                    templateString += "C(" + text + ")";
                } else {
                    templateString += "T(" + text + ")";
                }
            } else if (element.type == typeH) {
                if (element.variant == 1) {
                    templateString += "H(" + element.value + ")";
                } else {
                    templateString += "G(" + element.value + ")";
                }
            } else if(element.type == typeR) {
                if (element.variant == 1) {
                    templateString += "R(" + element.value + ")";
                } else {
                    templateString += "E(" + element.value + ")";
                }
            } else if(element.type == typeN) {
                templateString += "N()";
            } else if(element.type == typeM) {
                templateString += "M()";
            }else if(element.type == typeJ) {
                templateString += "J(" + element.color + ")";
            }else if(element.type == typeB) {
                templateString += "B()";
            }
        }
        return templateString;
    }
    /**
     * Reads one letter, requires "(", then collects characters up to the first unescaped ")",
     * where a backslash makes the next character literal. An unknown letter, a missing bracket or
     * a bad number is logged and ends parsing, returning only the elements completed so far. For
     * example, "V(2)X(1)" yields just the vibration element, and "" yields an empty list.
     */
    public static ArrayList<NotificationElement> parseTemplateString(String templateString) {
        ArrayList<NotificationElement> elements = new ArrayList<>();
        for(int i =0; i < templateString.length();) {
            // Starts from type -1 and the default fields; only the field that belongs to the
            // letter is replaced later. N, M and B arguments are read but ignored.
            NotificationElement element = new NotificationElement(-1, AppSettingsDefaults.defaultIcon, AppSettingsDefaults.defaultVibration, AppSettingsDefaults.defaultDelay, AppSettingsDefaults.defaultText, AppSettingsDefaults.defaultVariant, AppSettingsDefaults.defaultValue, AppSettingsDefaults.defaultColor);
            String type = templateString.substring(i, i+1); i++;
            if(type.equals("I")) {
                element.type = typeI;
            } else if(type.equals("V")) {
                element.type = typeV;
            } else if(type.equals("D")) {
                element.type = typeD;
            } else if(type.equals("T")) {
                element.type = typeT;
                element.variant = 0;
            } else if(type.equals("C")) {
                element.type = typeT;
                element.variant = 1;
            } else if(type.equals("H")) {
                element.type = typeH;
                element.variant = 1;
            } else if(type.equals("G")) {
                element.type = typeH;
                element.variant = 0;
            } else if(type.equals("R")) {
                element.type = typeR;
                element.variant = 1;
            } else if(type.equals("E")) {
                element.type = typeR;
                element.variant = 0;
            } else if(type.equals("N")) {
                element.type = typeN;
            } else if(type.equals("M")) {
                element.type = typeM;
            } else if(type.equals("J")) {
                element.type = typeJ;
            } else if(type.equals("B")) {
                element.type = typeB;
            }
            else {
                AppUtils.logError("Util.ParseNotificationTemplate error! unknown type = " + type);
                return elements;
            }

            // The index has already moved past the letter, so this reads the character right after
            // it.
            String bracket  = templateString.substring(i, i+1); i++;
            if(bracket.equals("(") != true) {
                AppUtils.logError("Util.ParseNotificationTemplate error! start bracket not found!");
                return elements;
            }

            String argument = "";
            boolean success = false;
            // Continues from the current index; the outer loop resumes after the closing bracket,
            // so elements must follow each other with no separators.
            for(; i < templateString.length();) {
                String letter = templateString.substring(i, i+1); i++;
                if(letter.equals(")")) {
                    success = true;
                    break;
                }
                // The escaped character is taken as it is, so "\)" adds ")" to the argument and
                // does not end it.
                if(letter.equals("\\")) {
                    letter = templateString.substring(i, i+1); i++;
                }
                argument+=letter;
            }
            // Reached when the string ends before a closing bracket, as in "T(abc".
            if(success != true) {
                AppUtils.logError("Util.ParseNotificationTemplate error! end bracket not found!");
                return elements;
            }
            // Numeric types go through Integer.valueOf, so an empty argument such as "V()" throws
            // here. Text keeps the unescaped argument as it is.
            try {
                if (element.type == typeI) {
                    element.icon = Integer.valueOf(argument);
                } else if (element.type == typeV) {
                    element.vibration = Integer.valueOf(argument);
                } else if (element.type == typeD) {
                    element.delay = Integer.valueOf(argument);
                } else if (element.type == typeT) {
                    element.text = argument;
                } else if(element.type == typeH || element.type == typeR) {
                    element.value = Integer.valueOf(argument);
                } else if(element.type == typeJ) {
                    element.color = Integer.valueOf(argument);
                }
            } catch(NumberFormatException e) {
                if (element.type == typeI) {
                    AppUtils.logError("Util.ParseNotificationTemplate icon NumberFormatException: " + e.toString());
                } else if (element.type == typeV) {
                    AppUtils.logError("Util.ParseNotificationTemplate vibration NumberFormatException: " + e.toString());
                } else if (element.type == typeD) {
                    AppUtils.logError("Util.ParseNotificationTemplate delay NumberFormatException: " + e.toString());
                } else if (element.type == typeT) {
                    // Никогда не должно быть
                } else if(element.type == typeH || element.type == typeR) {
                    AppUtils.logError("Util.ParseNotificationTemplate delay NumberFormatException: " + e.toString());
                } else if(element.type == typeJ) {
                    AppUtils.logError("Util.ParseNotificationTemplate color NumberFormatException: " + e.toString());
                }
                AppUtils.logError("Util.ParseNotificationTemplate error! end bracket not found!");
                return elements;
            }
            elements.add(element);
        }
        return elements;
    }
    /**
     * Builds a fresh adapter over the shared list on every call. listView is dereferenced without
     * a check, so the call needs onCreate to have assigned it.
     */
    public static void updateListView() {
        if(appContext == null) {
            AppUtils.logError("NotificationTemplateActivity.UpdateListView mContext == null");
            return;
        }

        listView.setArray(elements);
        NotificationListAdapter adapter = new NotificationListAdapter(appContext, elements);
        listView.setAdapter(adapter);
    }
    /**
     * Must run after each change to elements for the string used by the check action and by
     * onCreate to match the list.
     */
    public static void refreshTemplateString() {
        templateString = toTemplateString(elements);
    }
    /**
     * Appends a default element at the end of the list. N and M take no argument, so the string
     * and list are refreshed at once. Other types open the editor on the new index, for example
     * position 2 when the list now holds three elements; in that branch templateString stays
     * unchanged here.
     */
    void addElement(int type) {
        NotificationElement element = new NotificationElement(type, AppSettingsDefaults.defaultIcon, AppSettingsDefaults.defaultVibration, AppSettingsDefaults.defaultDelay, AppSettingsDefaults.defaultText, AppSettingsDefaults.defaultVariant, AppSettingsDefaults.defaultValue, AppSettingsDefaults.defaultColor);
        elements.add(element);

        if (type == typeN || type==typeM) {
            refreshTemplateString();
            updateListView();
        } else {
            Intent editActivityIntent = new Intent(appContext, NotificationElementEditActivity.class);
            editActivityIntent.putExtra("type", type);
            editActivityIntent.putExtra("position", elements.size() - 1);
            editActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(editActivityIntent);
        }
    }
    public void doNothing() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_template_activity);

        // Both statics are set before updateListView and the button handlers can need them.
        appContext = getApplicationContext();
        instance = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.template_settings));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void doNothing() {}
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        ((DrawerLayout)findViewById(R.id.drawer_layout)).setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // With no "type" extra mode becomes -1, which equals none of the mode constants. On a band
        // without extended elements, button E then stays visible with no mode-specific title.
        Intent intent = getIntent();
        if(intent != null) {
             if(intent.hasExtra("template")) templateString = intent.getStringExtra("template");
             mode = intent.getIntExtra("type", -1);
        }

        // Parsing must come before the first updateListView, which hands this list to the view.
        elements = NotificationTemplateActivity.parseTemplateString(templateString);

        listView = (DynamicRecyclingView) findViewById(R.id.list);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // After a drag reorder the string is rebuilt from the list order, and the view is rebound.
        listView.setOnEndSwapRunnable(new Runnable() {
            public void doNothing() {}
            @Override
            public void run() {
                NotificationTemplateActivity.refreshTemplateString();
                updateListView();
            }
        });
        updateListView();


        final FloatingActionsMenu actionsMenu = (FloatingActionsMenu)findViewById(R.id.multiple_actions);

        // The button set depends on the band controller, which must be non-null here. With
        // extended elements, A is hidden, D adds N, E adds M, and F adds J only when colour is
        // supported. Otherwise A adds I, D adds text, E adds H, and F adds R or B.
        FloatingActionButton actionA = (FloatingActionButton) findViewById(R.id.action_a);
        if(MainService.bandController.hasExtendedElements()) actionA.setVisibility(View.GONE);
        else {
            actionA.setTitle(getResources().getString(R.string.notification_element0));
            actionA.setOnClickListener(new View.OnClickListener() {
                public void doNothing() {}

                @Override
                public void onClick(View v) {
                    addElement(typeI);
                    actionsMenu.collapse();
                }
            });
        }

        FloatingActionButton actionB = (FloatingActionButton) findViewById(R.id.action_b);
        actionB.setTitle(getResources().getString(R.string.notification_element1));
        actionB.setOnClickListener(new View.OnClickListener() {
            public void doNothing() {}

            @Override
            public void onClick(View v) {
                addElement(typeV);
                actionsMenu.collapse();
            }
        });

        FloatingActionButton actionC = (FloatingActionButton) findViewById(R.id.action_c);
        actionC.setTitle(getResources().getString(R.string.notification_element2));
        actionC.setOnClickListener(new View.OnClickListener() {
            public void doNothing() {}

            @Override
            public void onClick(View v) {
                addElement(typeD);
                actionsMenu.collapse();
            }
        });

        FloatingActionButton actionD = (FloatingActionButton) findViewById(R.id.action_d);
        if(MainService.bandController.hasExtendedElements()) {
            actionD.setTitle(getResources().getString(R.string.notification_element6));
            actionD.setOnClickListener(new View.OnClickListener() {
                public void doNothing() {}

                @Override
                public void onClick(View v) {
                    addElement(typeN);
                    actionsMenu.collapse();
                }
            });
        } else {
            actionD.setTitle(getResources().getString(R.string.notification_element3));
            actionD.setOnClickListener(new View.OnClickListener() {
                public void doNothing() {}

                @Override
                public void onClick(View v) {
                    addElement(typeT);
                    actionsMenu.collapse();
                }
            });
        }


        FloatingActionButton actionE = (FloatingActionButton) findViewById(R.id.action_e);
        if(MainService.bandController.hasExtendedElements()) {
            actionE.setTitle(getResources().getString(R.string.notification_element7));
            actionE.setOnClickListener(new View.OnClickListener() {
                public void doNothing() {}

                @Override
                public void onClick(View v) {
                    addElement(typeM);
                    actionsMenu.collapse();
                }
            });
        } else {
            // In modeNone E is hidden. modeFirst gets one title, and modeSecond and modeThird
            // share the other.
            if (mode == modeNone) actionE.setVisibility(View.GONE);
            else {
                if (mode == modeFirst)
                    actionE.setTitle(getResources().getString(R.string.notification_element4a));
                else if (mode == modeSecond || mode == modeThird)
                    actionE.setTitle(getResources().getString(R.string.notification_element4b));
                actionE.setOnClickListener(new View.OnClickListener() {
                    public void doNothing() {}

                    @Override
                    public void onClick(View v) {
                        addElement(typeH);
                        actionsMenu.collapse();
                    }
                });
            }
        }


        FloatingActionButton actionF = (FloatingActionButton) findViewById(R.id.action_f);
        if(MainService.bandController.hasExtendedElements()) {
            if(!MainService.bandController.supportsColor()) actionF.setVisibility(View.GONE);
            else {
                actionF.setTitle(getResources().getString(R.string.notification_element8));
                actionF.setOnClickListener(new View.OnClickListener() {
                    public void doNothing() {}

                    @Override
                    public void onClick(View v) {
                        addElement(typeJ);
                        actionsMenu.collapse();
                    }
                });
            }
        } else if(MainService.bandController.supportsRepeat()) {
            // For bands that support repeat, F adds R only in modeFirst or modeThird.
            if(mode == modeNone || mode == modeSecond) {
                actionF.setVisibility(View.GONE);
            } else {
                if (mode == modeFirst)
                    actionF.setTitle(getResources().getString(R.string.notification_element5a));
                else if (mode == modeThird)
                    actionF.setTitle(getResources().getString(R.string.notification_element5b));

                actionF.setOnClickListener(new View.OnClickListener() {
                    public void doNothing() {}

                    @Override
                    public void onClick(View v) {
                        addElement(typeR);
                        actionsMenu.collapse();
                    }
                });
            }
        } else {
            // Bands with neither extended elements nor repeat lose A and E, even though A was set
            // up above, and F adds B with a title chosen by mode.
            actionA.setVisibility(View.GONE);
            actionE.setVisibility(View.GONE);
            if(mode == modeNone) actionF.setVisibility(View.GONE);
            else {
                if (mode == modeFirst)
                    actionF.setTitle(getResources().getString(R.string.notification_element4c));
                else if(mode == modeSecond)
                    actionF.setTitle(getResources().getString(R.string.notification_element4b));
                else if (mode == modeThird)
                    actionF.setTitle(getResources().getString(R.string.notification_element5c));

                actionF.setOnClickListener(new View.OnClickListener() {
                    public void doNothing() {}

                    @Override
                    public void onClick(View v) {
                        addElement(typeB);
                        actionsMenu.collapse();
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Inflates the menu that holds the check and clear actions.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_clear, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // instance is cleared before pendingAction runs, so the action sees the screen as closed.
        super.onDestroy();
        instance = null;

        if(pendingAction != null) pendingAction.run();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.toolbar_action_check:
                // With no connected controller the tap is consumed and nothing is sent.
                if(MainService.bandController == null || !MainService.bandController.isConnected()) return true;
                // The notification is built and queued on a new thread rather than the UI thread;
                // templateString is read when that thread runs.
                new Thread(new Runnable() {
                    public void doNothing() {}
                    @Override
                    public void run() {
                        // modeFirst uses the plain "header"/"content" pair; the other modes use a
                        // phone-number-like sender and a short message.
                        String header = mode==modeFirst ? "header" : "+123456";
                        String message = mode==modeFirst ? "content" : "Hello!";
                        // Built with the current templateString and TYPE_TEMPLATE as source
                        // SOURCE_TEST, with most other fields taken from AppSettingsDefaults.
                        final NotificationEntry entry = new NotificationEntry(NotificationQueue.SOURCE_TEST, AppSettingsDefaults.defaultAppIcon, AppSettingsDefaults.defaultNotificationIcon2,
                                AppSettingsDefaults.defaultIconSwapDelay, AppSettingsDefaults.defaultVibrationTime, AppSettingsDefaults.defaultVibrationDelay,
                                AppSettingsDefaults.defaultVibrationCount, AppSettingsDefaults.defaultColor, AppSettingsDefaults.defaultTitle,
                                0, AppSettingsDefaults.defaultValue,
                                templateString, NotificationQueue.TYPE_TEMPLATE, AppSettingsDefaults.defaultNotificationDelay,
                                1, 0,
                                header,
                                message,
                                AppSettingsDefaults.defaultScreenOn, AppSettingsDefaults.defaultSilentMode, AppSettingsDefaults.defaultVibrateMode, AppSettingsDefaults.defaultNormalMode,
                                templateId, "");
                        // The entry is queued first, then processQueue is called to handle it.
                        MainService.trackerHolder.addNotification(entry);
                        MainService.trackerHolder.processQueue();
                    }
                }).start();
                break;

            case R.id.toolbar_action_clear:
                // The list and the string are cleared together, so they still match without a
                // refreshTemplateString call.
                elements.clear();
                templateString = "";
                updateListView();
                break;

            default:
                // Items not handled here, such as home, go to the superclass; handled ones return
                // true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
