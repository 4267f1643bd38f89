/*
 * Checks MainActivity's start screen and its two command pickers. Each picker is opened from its
 * button as the system would open it and is checked against the list that Utils builds. Then
 * either a row is tapped, which fills the command box and the name and formula labels, or Back is
 * pressed, which must leave those fields unchanged.
 */
package com.bribevel.elm327.obd2.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class MainActivityTest extends TerminalTestBase {

    @Test
    public void launchShowsTheBluetoothTerminalByDefault() {
        launch();
        // With no stored settings, the fragment is the Bluetooth terminal.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof BluetoothFragment);
        assertEquals(activity.getString(R.string.bluetooth_terminal), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.title_not_connected), subtitle());
        // The options menu is built into a RoboMenu, so that its items can be read directly.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle());
    }

    @Test
    public void obdPickerFillsTheEditBoxAndLabels() {
        launch();
        ActivityController<OBDList> picker = open(R.id.button_obd_cmd, OBDList.class);
        ListView list = picker.get().findViewById(R.id.listview);
        List<OBDPid> pids = Utils.initOBDList();
        assertEquals(pids.size(), list.getAdapter().getCount());
        // an empty formula is hidden
        assertEquals(View.GONE, rowView(list, indexOf(pids, "04")).findViewById(R.id.tv_formular).getVisibility());

        // Picking Engine RPM, code 010C, must put its code, its name and the formula "(256*A+B)/4"
        // into the three fields.
        pickAndCheck(picker, list, indexOf(pids, "010C"), "010C", "Engine RPM - rpm", "(256*A+B)/4");
        backLeavesTheFields(R.id.button_obd_cmd, OBDList.class, "010C");
    }

    @Test
    public void atPickerFillsTheEditBoxAndLabels() {
        launch();
        ActivityController<ATList> picker = open(R.id.button_at_cmd, ATList.class);
        ListView list = picker.get().findViewById(R.id.listview);
        List<OBDPid> commands = Utils.initATCmdList();
        assertEquals(commands.size(), list.getAdapter().getCount());
        // flow control mode is set with the FC prefix, as the other flow control commands
        assertEquals("Flow control set the mode to h", commands.get(indexOf(commands, "AT FC SM h")).getmName());

        // For an AT command the formula label shows its group, "General" for AT Z.
        pickAndCheck(picker, list, indexOf(commands, "AT Z"), "AT Z", "Reset all", "General");
        backLeavesTheFields(R.id.button_at_cmd, ATList.class, "AT Z");
    }

    /**
     * Set by open, and read by pickAndCheck and backLeavesTheFields to hand the picker's result
     * back.
     */
    private ShadowActivity.IntentForResult started;

    private <A extends Activity> ActivityController<A> open(int button, Class<A> type) {
        view(button).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails early if the button started some other activity than the one expected.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return opened(type, started);
    }

    private void pickAndCheck(ActivityController<? extends Activity> picker, ListView list, int position,
                              String command, String name, String formula) {
        // The tap goes to the row view itself, not through a ListView item click.
        rowView(list, position).performClick();
        // A tap must finish the picker at once, before its result is handed back.
        assertTrue(picker.get().isFinishing());
        handBack(started, picker.get());
        assertEquals(command, text(R.id.edit_text));
        assertEquals(name, text(R.id.textview_name));
        assertEquals(formula, text(R.id.textview_formlar));
    }

    private <A extends Activity> void backLeavesTheFields(int button, Class<A> type, String command) {
        // Read before the picker opens, so that the fields after a cancelled pick can be compared
        // with what was there.
        String name = text(R.id.textview_name);
        ActivityController<A> picker = open(button, type);
        picker.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
        handBack(started, picker.get());
        assertEquals(command, text(R.id.edit_text));
        assertEquals(name, text(R.id.textview_name));
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so rows off screen can still be
     * checked and clicked.
     */
    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int indexOf(List<OBDPid> list, String code) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getmPid().equals(code)) {
                return i;
            }
        }
        // A code missing from the list fails the test, with that code as the message.
        throw new AssertionError(code);
    }
}
