/*
 * Bluetooth terminal screen that sends typed or picked commands through BluetoothChatService and
 * logs sent and received lines in a RecyclerView. onViewCreated wires the views and gets the
 * adapter. onStart either asks to enable Bluetooth or calls setupChat, onResume starts the service
 * when its state is NONE, and onDestroy stops it. The service reports back through StaticHandler,
 * which passes each Message to update; update sets the status text and the connect button, and
 * appends received lines. The isBluetoothConected flag, shared by update, the connect button, the
 * send button and onActivityResult, decides whether the button connects or disconnects and whether
 * sending is allowed.
 */
package com.bribevel.elm327.obd2.terminal;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevel.elm327.obd2.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BluetoothFragment extends Fragment {
    /**
     * onActivityResult also uses WiFiFragment.PID_REQ_CODE (OBD picker) and AT_REQ_CODE (AT
     * picker), so these codes must stay different from those.
     */
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 6;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 7;
    /**
     * Request code for the enable-Bluetooth prompt; when it returns RESULT_OK, onActivityResult
     * creates the chat service that onStart skipped.
     */
    private static final int REQUEST_ENABLE_BT = 8;
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * Bundle keys under which the service must put the payloads of the DEVICE_NAME, READ and TOAST
     * messages, as update reads them back by these names.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String DATA_IN = "data_in";
    public static final String TOAST = "toast";
    /**
     * Upper bound of the connect button's progress, applied in onViewCreated.
     */
    private int mMaxProgress = 100;
    private EditText mEditextPid;
    private FloatingActionButton fab;
    private TextView mTVName, mTVFormular;
    /**
     * Backing list of the terminal log, shared by reference with obdPidAdapter. Entries are only
     * appended, through addItem.
     */
    private ArrayList<OBDPid> obdPids = new ArrayList<>();
    private OBDPidAdapter obdPidAdapter;

    // Layout Views
    private ImageButton buttonSend;

    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Set on STATE_CONNECTED. It is cleared on CONNECTING, on a button tap while connected, and on
     * the first LISTEN/NONE after a connection.
     */
    private boolean isBluetoothConected = false;

    // Member object for the services
    private BluetoothChatService mChatService = null;

    // Receives the messages posted by the BluetoothChatService
    private StaticHandler mStaticHandler = new StaticHandler(this);

    /**
     * The outgoing buffer stays null until setupChat creates it.
     */
    public BluetoothFragment() {
        mOutStringBuffer = null;
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws. Status text from
     * setStatus goes through this listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sends only when a service exists and is connected. With no service it returns silently, and
     * when not connected it shows a toast. An empty message is skipped. The text is encoded with
     * the platform default charset by getBytes().
     */
    private void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService == null)
            return;
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            mChatService.write(send);

            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }

    private OnFragmentInteractionListener mListener;
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String status);
    }
    /**
     * Forwards status text to the host; MainActivity shows it as the action bar subtitle and
     * derives its connected flag from it.
     */
    public void setStatus(String status) {
        if (mListener != null) {
            mListener.onFragmentInteraction(status);
        }
    }

    /**
     * Runs after onViewCreated. If Bluetooth is off, setupChat is deferred to the
     * REQUEST_ENABLE_BT result.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Without Bluetooth, onViewCreated has already finished the activity
        if (mBluetoothAdapter == null)
            return;
        // If BT is not on, request that it be enabled.
        if(!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        // Otherwise, setup the session
        } else {
            // The null check keeps a return to the foreground from replacing a service that
            // already exists, which would drop its connection state.
            if (mChatService == null)
                setupChat();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Performing this check in onResume() covers the case in which BT was not enabled during onStart(),
        // so we were paused to enable it...
        if (mChatService != null) {
            // Only if the state is none, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE)
                // Start the Bluetooth chat services
                mChatService.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service so its connections end with the fragment. The handler holds only a
        // weak reference, so later messages are dropped.
        if (mChatService != null)
            mChatService.stop();
    }


    /**
    * Set up the chat service and the buffer for outgoing messages
    */
    private void setupChat() {
        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(mStaticHandler);
        // Initialize the buffer for outgoing messages
        if (mOutStringBuffer == null) {
            mOutStringBuffer = new StringBuffer("");
        }
    }

    /**
     * Sends a fixed AT command ended by a carriage return, the same terminator the send button
     * appends. sendMessage does the connection checks.
     */
    public void startTransmission() {
        sendMessage("AT M1" + '\r');
    }

    /**
     * Runs for each message the service posts through StaticHandler, and switches on msg.what and,
     * for state changes, on msg.arg1.
     */
    private void update(Message msg) {
        switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                    case BluetoothChatService.STATE_CONNECTED:
                        if (getActivity() != null) {
                            setStatus(getActivity().getString(R.string.connect_to_obdii_adapter));
                        }
                        // Once connected the connect button is hidden and the flag is set, so the
                        // next LISTEN/NONE is treated as a dropped connection.
                        fab.setVisibility(View.INVISIBLE);
                        isBluetoothConected = true;
                        break;
                    case BluetoothChatService.STATE_CONNECTING:
                        if (getActivity() != null) {
                            setStatus(getActivity().getString(R.string.title_connecting));
                        }
                        isBluetoothConected = false;
                        fab.setVisibility(View.VISIBLE);
                        break;
                    case BluetoothChatService.STATE_LISTEN:
                    case BluetoothChatService.STATE_NONE:
                        if (getActivity() != null) {
                            setStatus(getActivity().getString(R.string.title_not_connected));
                        }
                        // Example: CONNECTED then NONE hides the button and clears the flag. A
                        // failed attempt, CONNECTING then NONE with the flag already false, shows
                        // the button again with its spinner stopped.
                        if (isBluetoothConected) {
                            fab.setVisibility(View.INVISIBLE);
                            isBluetoothConected = false;
                        } else {
                            fab.setVisibility(View.VISIBLE);
                            fab.setShowProgressBackground(false);
                            fab.setIndeterminate(false);
                        }

                        break;
                }
                break;
            case MESSAGE_READ:
                String readMessage = msg.getData().getString(DATA_IN);
                if (readMessage != null) {
                    // Received lines are logged with isTx false, so onBindViewHolder gives them
                    // the rx icon.
                    OBDPid obdPid = new OBDPid();
                    obdPid.setTx(false);
                    obdPid.setmPid(readMessage);
                    // The label depends on the text currently in the edit box, not on the reply.
                    // With "atz" typed, the uppercase "ATZ" contains "AT" and the reply is
                    // labelled "AT Config"; with "010C" it is labelled "OBD2 PID Data".
                    if (mEditextPid.getText().toString().toUpperCase().contains("AT")) {
                        obdPid.setmName("AT Config");
                    } else {
                        obdPid.setmName("OBD2 PID Data");
                    }
                    obdPidAdapter.addItem(obdPid);
                }
                break;
            case MESSAGE_DEVICE_NAME:
                // show the connected device's name
                String deviceName = msg.getData().getString(DEVICE_NAME);
                // Snackbar.make needs the fragment's view, which is why this only runs while an
                // activity is attached.
                if (getActivity() != null)
                    Snackbar.make(getView(), "Connected to " + deviceName, Snackbar.LENGTH_LONG).show();
                break;
            case MESSAGE_TOAST:
                if (getActivity() != null) {
                    String toastText = msg.getData().getString(TOAST);
                    // Only this exact text from the service becomes a dialog, so the string must
                    // match the service's wording character for character. Other toast texts are
                    // shown as a Snackbar.
                    if (toastText.equals("Unable to connect device")) {
                        alertView("Unable to connect device\n" + "Please select exactly bluetooth device to connect to and try again");
                    } else {
                        Snackbar.make(getView(), msg.getData().getString(TOAST), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Caches the icon and three text views of one terminal_list_item row, so binding needs no
     * findViewById calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTextViewPid;
        public TextView mTextViewFormular;
        public TextView mTextViewName;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            mTextViewPid = itemView.findViewById(R.id.text_view_pid);
            mTextViewFormular = itemView.findViewById(R.id.text_view_formular);
            mTextViewName = itemView.findViewById(R.id.text_view_name);
        }
    }

    /**
     * Binds the shared log list to rows: command text, optional formula and name, and an rx or tx
     * icon.
     */
    private class OBDPidAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<OBDPid> mObdPids;

        private OBDPidAdapter(ArrayList<OBDPid> mObdPids) {
            this.mObdPids = mObdPids;
        }

        @Override
        public BluetoothFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.terminal_list_item, parent, false);
            // The holder is also stored as the view's tag, alongside RecyclerView's own reference
            // to it.
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            itemLayoutView.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BluetoothFragment.ViewHolder holder, int position) {
            holder.mTextViewPid.setText(mObdPids.get(position).getmPid());
            // Empty formula or name strings hide their views with GONE, so a reused holder does
            // not keep text from an earlier row.
            if (!mObdPids.get(position).getmFormular().equals("")) {
                holder.mTextViewFormular.setVisibility(View.VISIBLE);
                holder.mTextViewFormular.setText(mObdPids.get(position).getmFormular());
            } else {
                holder.mTextViewFormular.setVisibility(View.GONE);
            }

            if (!mObdPids.get(position).getmName().equals("")) {
                holder.mTextViewName.setVisibility(View.VISIBLE);
                holder.mTextViewName.setText(mObdPids.get(position).getmName());
            } else {
                holder.mTextViewName.setVisibility(View.GONE);
            }

            // The icon follows isTx: false shows rx_ico and true shows tx_ico.
            if (!mObdPids.get(position).isTx()) {
                holder.mImageView.setImageResource(R.drawable.rx_ico);
            } else {
                holder.mImageView.setImageResource(R.drawable.tx_ico);
            }
        }

        @Override
        public int getItemCount() {
            return mObdPids.size();
        }

        /**
         * Appends to the shared list and refreshes all rows, so the new line appears at the end of
         * the log.
         */
        private void addItem(OBDPid item) {
            mObdPids.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Modal warning dialog; its Ok button has an empty handler, so clicking it only closes the
     * dialog.
     */
    private void alertView( String message ) {
        new AlertDialog.Builder(getActivity()).setTitle( "Warning" ).setIcon(R.drawable.app_logo).setMessage(message)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The WeakReference keeps messages
     * queued by the service from keeping a finished fragment in memory.
     */
    private static class StaticHandler extends Handler {
        private WeakReference<BluetoothFragment> mTarget;

        StaticHandler(BluetoothFragment fragment) {
            mTarget = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Target we're referring to here is the Handler's
            // outer fragment
            BluetoothFragment fragment = mTarget.get();
            // Messages that arrive after the fragment is gone are dropped
            if (fragment != null)
                fragment.update(msg);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the screen on while this terminal is shown by setting the flag on the host
        // activity's window.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fab = view.findViewById(R.id.fab);
        // The button is used as a progress spinner while connecting; its maximum comes from
        // mMaxProgress.
        fab.setMax(mMaxProgress);

        // get RecyclerView from xml file
        RecyclerView recyclerView = view.findViewById(R.id.my_recycler_view);

        // divider between recycler view items
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the default one given to the decoration.
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(itemDecoration);

        // check in advance that changes in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // specify an adapter
        obdPidAdapter = new OBDPidAdapter(obdPids);
        // The adapter wraps obdPids itself, so lines added before a view rebuild stay in the log.
        recyclerView.setAdapter(obdPidAdapter);

        // Every tap starts the spinner. When not connected, it opens DeviceListActivity, whose
        // result reaches connectDevice through onActivityResult. When connected, it clears the
        // flag and stops the service, and the resulting state message updates the button.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.setShowProgressBackground(true);
                fab.setIndeterminate(true);
                if (!isBluetoothConected) {
                    // Launch the DeviceListActivity to see devices and do scan
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                } else {
                    isBluetoothConected = false;
                    if (mChatService != null) {
                        mChatService.stop();
                    }
                }
            }
        });

        // Grey, fully opaque normal color of the connect button.
        fab.setColorNormal(Color.argb(255, 191, 191, 191));
        fab.setImageResource(R.drawable.conn_ico2);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Finishes the host when there is no adapter and returns before the edit box, labels
            // and buttons are wired. onStart returns early in this case, so those null fields are
            // never used.
            if (getActivity() != null) {
                Snackbar.make(getView(), "Bluetooth is not available", Snackbar.LENGTH_LONG).show();
                getActivity().finish();
            }
            return;
        }

        mEditextPid = view.findViewById(R.id.edit_text);
        mEditextPid.setSelectAllOnFocus(true);

        // The watcher clears the formula and name labels when the user edits the command, so they
        // only describe a command taken from a picker.
        mEditextPid.addTextChangedListener(editTextWatcherListener());

        mTVFormular = view.findViewById(R.id.textview_formlar);
        mTVName = view.findViewById(R.id.textview_name);

        Button buttonOBD = view.findViewById(R.id.button_obd_cmd);
        buttonOBD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OBDList.class);
                // Both picker activities report through onActivityResult, which tells them apart
                // by PID_REQ_CODE and AT_REQ_CODE.
                startActivityForResult(intent, WiFiFragment.PID_REQ_CODE);
            }
        });

        Button buttonAT = view.findViewById(R.id.button_at_cmd);
        buttonAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (getActivity(), ATList.class);
                startActivityForResult(intent, WiFiFragment.AT_REQ_CODE);
            }
        });

        buttonSend = view.findViewById(R.id.button_send_cmd);
        // Initialize the send button with a listener for click events
        buttonSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty edit box does nothing. Otherwise the command is added to the log with
                // the current labels before the connection is checked, so an unsent command still
                // appears, followed by a Snackbar.
                if (!mEditextPid.getText().toString().equals("")) {
                    OBDPid obdPid = new OBDPid();
                    obdPid.setmPid(mEditextPid.getText().toString());
                    obdPid.setmFormular(mTVFormular.getText().toString());
                    obdPid.setmName(mTVName.getText().toString());
                    obdPidAdapter.addItem(obdPid);
                    if (isBluetoothConected) {
                        // A carriage return ends each command sent.
                        sendMessage(mEditextPid.getText().toString() + '\r');
                    } else {
                        Snackbar.make(getView(), getString(R.string.can_not_send), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Builds the watcher that clears the formula and name labels on edits. Only onTextChanged does
     * any work.
     */
    private TextWatcher editTextWatcherListener() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the new length with the number of replaced characters. Typing one
                // character into "01" gives 3 against 0, so the labels clear. Replacing "010C"
                // with "0105" in one step gives 4 against 4, so they stay.
                if (s.toString().length() != before) {
                    mTVFormular.setText("");
                    mTVName.setText("");
                }
            }
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Only RESULT_OK is handled per request code. Any other result resets the spinner unless a
     * connection exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case WiFiFragment.PID_REQ_CODE: {
                    String resultPid = data.getStringExtra(WiFiFragment.MY_DATA_PID);
                    String resultName = data.getStringExtra(WiFiFragment.MY_DATA_NAME);
                    String resultFormular = data.getStringExtra(WiFiFragment.MY_DATA_FORMULAR);
                    // The edit box is set before the labels because the watcher may clear them;
                    // setting the labels afterwards keeps the picked name and formula.
                    mEditextPid.setText(resultPid);
                    mTVFormular.setText(resultFormular);
                    mTVName.setText(resultName);
                    break;
                }
                case WiFiFragment.AT_REQ_CODE: {
                    // The AT picker uses its own keys for command and name but shares
                    // MY_DATA_FORMULAR with the PID picker.
                    String resultATCmd = data.getStringExtra(WiFiFragment.MY_AT_CMD);
                    String resultName = data.getStringExtra(WiFiFragment.MY_AT_NAME);
                    String resultFormular = data.getStringExtra(WiFiFragment.MY_DATA_FORMULAR);
                    mEditextPid.setText(resultATCmd);
                    mTVFormular.setText(resultFormular);
                    mTVName.setText(resultName);
                    break;
                }
                case REQUEST_ENABLE_BT:
                    // Bluetooth was turned on at the prompt, so set up the session onStart skipped
                    if (mChatService == null)
                        setupChat();
                    break;
                // Only the secure code is launched in this fragment, by the connect button.
                case REQUEST_CONNECT_DEVICE_SECURE:
                    // When DeviceListActivity returns with a device to connect
                    connectDevice(data, true);
                    break;
                case REQUEST_CONNECT_DEVICE_INSECURE:
                    // When DeviceListActivity returns with a device to connect
                    connectDevice(data, false);
                    break;
            }
        } else if (!isBluetoothConected) {
            // For example, when the device picker is cancelled before any connection, the button
            // stops its spinner and loses its progress background.
            fab.setShowProgressBackground(false);
            fab.setIndeterminate(false);
        }
    }

    /**
     * Establish connection with other divice
     * @param data   An {@link Intent} with {@link DeviceListActivity#EXTRA_DEVICE_ADDRESS} extra.
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        if (address != null) {
            // A null address is ignored. This relies on mChatService having been created by
            // setupChat, in onStart or after the enable prompt.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // Attempt to connect to the device
            mChatService.connect(device, secure);
        }
    }
}
