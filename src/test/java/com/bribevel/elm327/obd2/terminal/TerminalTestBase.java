/*
 * Shared setup for the terminal tests. Each test starts with the connection flag cleared and
 * Bluetooth enabled, can store settings before launching MainActivity through an
 * ActivityController, and reads results back from the views, the snackbar and the latest alert.
 * Work that background threads post to the main looper runs only when idle or waitFor drives the
 * looper, so helpers that change the screen idle before they return.
 */
package com.bribevel.elm327.obd2.terminal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Launches MainActivity as the launcher does, and reads the terminal as a user sees it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TerminalTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void notConnected() {
        // The flag is static, so it is reset here; that way each test's waitFor on it reflects
        // only that test's link.
        MainActivity.isConnected2Adapter = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void leaveTerminal() {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Cleared so that a test that calls this directly is not torn down a second time when
            // JUnit runs it again as @After.
            controller = null;
        }
    }

    protected static void settings(boolean bluetooth, String ipAddress, int port) {
        // commit writes at once, so a launch that follows reads these values; the port is kept as
        // text, as the Settings screen keeps it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefSelectBluetoothConnection", bluetooth)
                .putString("prefEditIPAddress", ipAddress)
                .putString("prefEditPortNumber", String.valueOf(port)).commit();
    }

    protected void launch() {
        // setup takes the activity through create, start and resume, as the launcher would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the background threads answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms give each condition about five seconds of sleep, plus the time spent
        // idling.
        for (int i = 0; i < 200; i++) {
            // Idling first delivers what the background threads have posted since the last round,
            // before the condition is checked.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected CharSequence subtitle() {
        return activity.getSupportActionBar().getSubtitle();
    }

    /** Opens the activity that the terminal started for a result, as the system does. */
    protected <A extends Activity> ActivityController<A> opened(Class<A> type, ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands the finished activity's result back to MainActivity, and so to the terminal. */
    protected void handBack(ShadowActivity.IntentForResult started, Activity finished) {
        // The result is matched to its request through the original intent, and idling lets
        // MainActivity act on it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected void send(String command) {
        ((EditText) view(R.id.edit_text)).setText(command);
        view(R.id.button_send_cmd).performClick();
        idle();
    }

    protected int rowCount() {
        return ((RecyclerView) view(R.id.my_recycler_view)).getAdapter().getItemCount();
    }

    /** A terminal row as "tx|rx command|name|formula", hidden fields left empty. */
    @SuppressWarnings("unchecked")
    protected String row(int position) {
        RecyclerView list = view(R.id.my_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Binds a fresh holder of view type 0 at the position instead of reading an on-screen row,
        // so rows that are not laid out can still be read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        View item = holder.itemView;
        int icon = shadowOf(((android.widget.ImageView) item.findViewById(R.id.image_view)).getDrawable()).getCreatedFromResId();
        // The icon is identified by the drawable resource it was created from; any other icon
        // reads as "?".
        return (icon == R.drawable.tx_ico ? "tx" : icon == R.drawable.rx_ico ? "rx" : "?")
                + "|" + shown(item, R.id.text_view_pid) + "|" + shown(item, R.id.text_view_name)
                + "|" + shown(item, R.id.text_view_formular);
    }

    private static String shown(View item, int id) {
        TextView field = item.findViewById(id);
        // Hidden fields read as empty, which is why a sent command reads "tx|010C||".
        return field.getVisibility() == View.VISIBLE ? field.getText().toString() : "";
    }

    protected String snackbar() {
        // Idles first so that a snackbar that is posted but not yet shown is found; null means
        // none is on screen.
        idle();
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    protected static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as no alert.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
