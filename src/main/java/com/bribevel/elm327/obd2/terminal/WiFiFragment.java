/*
 * Runs a terminal screen that talks to an OBD-II adapter over TCP and lists each command sent and
 * each reply received. onStart queues a ConnectTask whose background thread builds and runs the
 * TcpClient, and every line the client receives is published back to the UI thread and handed to
 * processData. Tapping the floating button sends "AT M1" and starts a five-second timer. The first
 * non-empty reply while connecting sets isWiFiConnected and cancels the timer; otherwise the timer
 * reports failure. After that, replies and typed commands are appended to the shared obdPids list
 * through the adapter, and picker activities started for a result fill the command box and its
 * name and formula labels.
 */
package com.bribevel.elm327.obd2.terminal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.bribevel.elm327.obd2.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WiFiFragment extends Fragment {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * PID picker's result from the AT picker's result.
     */
    public static final int PID_REQ_CODE = 1;
    public static final int AT_REQ_CODE = 2;
    /**
     * Intent extra keys shared with the picker activities and read in onActivityResult.
     */
    public static String MY_DATA_NAME = "obd data name";
    public static String MY_DATA_FORMULAR = "obd data formular";
    public static String MY_DATA_PID = "obd data pid";
    public static String MY_AT_CMD = "obd at cmd";
    public static String MY_AT_NAME = "obd at name";
    /**
     * Set by ConnectTask on its background thread and read on the UI thread by sendMessage; null
     * until that task has run and again after onDestroy.
     */
    private TcpClient mTcpClient;
    private int mMaxProgress = 100;
    private OnFragmentInteractionListener mListener;
    private TextView mTVName;
    private TextView mTVFormular;
    /**
     * The adapter appends to this same list object, so rows persist as long as the fragment
     * instance does, even when its view is rebuilt.
     */
    private ArrayList<OBDPid> obdPids = new ArrayList<>();
    private OBDPidAdapter obdPidAdapter;
    private EditText mEditextPid;
    private ImageButton buttonSend;
    /**
     * isConnecting is true from a button tap until the first non-empty reply, and timing out does
     * not reset it, so a late reply still counts as the connection. Nothing in this class sets
     * isWiFiConnected back to false.
     */
    private boolean isConnecting = false;
    private boolean isWiFiConnected = false;
    private FloatingActionButton fab;
    /**
     * Connection timeout of 5000 ms with 500 ms ticks that do nothing. The button starts it;
     * processData cancels it on the first reply, and onDestroy cancels it too.
     */
    private CountDownTimer countDownTimerConnect = new CountDownTimer(5000, 500) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Reached only if no reply cancelled the timer; stops the button's spinner and reports
            // not connected.
            fab.setShowProgressBackground(false);
            fab.setIndeterminate(false);
            setStatus(getString(R.string.title_not_connected));
            // The warning dialog is skipped once the fragment no longer has a view.
            if (getView() != null) {
                alertView("Can not connect to OBD-II Adapter\nplease check that if IP address and port are setup correctly\nThen try again!");
            }
        }
    };

    public WiFiFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must receive status strings; attaching to any other host fails at once
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that setStatus does nothing after detaching instead of calling into the old
        // activity.
        mListener = null;
    }

    private void sendMessage(String message) {
        // Empty strings are dropped, as is any message sent before ConnectTask has created the
        // client.
        if (message.length() > 0 && mTcpClient != null) {
            mTcpClient.sendMessage(message);
        }
    }

    /**
     * Caches the four views of one terminal_list_item row so binding does not look them up again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTextViewPid;
        private TextView mTextViewFormular;
        private TextView mTextViewName;

        private ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            mTextViewPid = itemView.findViewById(R.id.text_view_pid);
            mTextViewFormular = itemView.findViewById(R.id.text_view_formular);
            mTextViewName = itemView.findViewById(R.id.text_view_name);
        }
    }

    private class OBDPidAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<OBDPid> mObdPids;

        /**
         * Keeps the fragment's own list, not a copy, so additions made here are visible through
         * obdPids.
         */
        private OBDPidAdapter(ArrayList<OBDPid> mObdPids) {
            this.mObdPids = mObdPids;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.terminal_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mTextViewPid.setText(mObdPids.get(position).getmPid());
            // An empty formula or name hides its TextView with GONE so the row collapses. Both
            // branches set visibility because a recycled row may carry the previous row's state.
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
            // Rows marked as transmitted get the tx icon and all others get the rx icon, including
            // replies from processData, which set tx to false.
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

        private void addItem(OBDPid obdPid) {
            mObdPids.add(obdPid);
            // notifyDataSetChanged rebinds every row, not just the new one; nothing here ever
            // removes items.
            notifyDataSetChanged();
        }
    }

    /**
     * A static nested class holding only a weak reference, so the long-running task does not keep
     * a destroyed fragment alive.
     */
    public static class ConnectTask extends AsyncTask<String, String, TcpClient> {
        private WeakReference<WiFiFragment> fragmentReference;

        ConnectTask(WiFiFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected TcpClient doInBackground(String... strings) {
            // The client is stored on the fragment rather than returned, and each message it
            // reports is forwarded with publishProgress to run on the UI thread.
            WiFiFragment fragment = fragmentReference.get();
            // create a TcpClient and run it on this background thread
            fragment.mTcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }
            });
            fragment.mTcpClient.run();

            // The result is always null; the client is reachable only through the fragment's
            // field.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            //pass the message received from the server to the fragment, while it is still there
            WiFiFragment fragment = fragmentReference.get();
            if (fragment != null)
                fragment.processData(values[0]);
        }
    }

    /**
     * Runs on the UI thread via onProgressUpdate. A null message is ignored.
     */
    private void processData(String pid) {
        if (pid != null) {
            // Handshake: while a connect attempt is pending, the first non-empty reply is taken as
            // proof that the adapter answers, and it is consumed rather than listed. An empty
            // reply in that state falls through and is listed as a row.
            if (!isWiFiConnected && !pid.equals("") && isConnecting) {
                if (getActivity() != null)
                    setStatus(getActivity().getString(R.string.connect_to_obdii_adapter));
                // Hiding the button stops further connect attempts once the link is up.
                fab.setVisibility(View.INVISIBLE);
                isWiFiConnected = true;
                isConnecting = false;
                countDownTimerConnect.cancel();
                return;
            }
            OBDPid obdPid = new OBDPid();
            obdPid.setTx(false);
            obdPid.setmPid(pid);
            // The label follows what is in the input box now, upper-cased, not what was sent. So
            // "atz" or "AT SP 0" gives AT Config and "010C" gives OBD2 PID Data, even if the box
            // changed after sending.
            if (mEditextPid.getText().toString().toUpperCase().contains("AT")) {
                obdPid.setmName("AT Config");
            } else {
                obdPid.setmName("OBD2 PID Data");
            }
            obdPidAdapter.addItem(obdPid);
        }
    }

    /**
     * Forwards a status string to the host activity; it is dropped while the fragment is detached.
     */
    public void setStatus(String status) {
        if (mListener != null) {
            mListener.onFragmentInteraction(status);
        }
    }

    private void alertView(String message) {
        // The OK button only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle("Warning").setIcon(R.drawable.app_logo).setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending connect timeout would otherwise fire on the detached fragment.
        countDownTimerConnect.cancel();
        // After this, sendMessage finds no client and does nothing.
        if (mTcpClient != null) {
            mTcpClient.stopClient();
            mTcpClient = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // One client for the fragment's life: a task queued by a later onStart would connect
        // again after onDestroy has closed the first.
        if (mTcpClient == null)
            new ConnectTask(this).execute("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends AT M1 ended by a carriage return; the connect button uses it as the probe whose reply
     * confirms the link.
     */
    public void startTransmission() {
        sendMessage("AT M1" + "\r");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the screen on while the host window shows; nothing here clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fab = view.findViewById(R.id.fab);
        // Progress range 0 to 100 for the button's ring; the connect attempt only uses
        // indeterminate mode.
        fab.setMax(mMaxProgress);//0~100

        RecyclerView recyclerView = view.findViewById(R.id.my_recycler_view);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is rebuilt around the same obdPids list each time the view is created, so
        // earlier rows reappear.
        obdPidAdapter = new OBDPidAdapter(obdPids);
        recyclerView.setAdapter(obdPidAdapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the spinner, arms the handshake check in processData, sends the probe,
                // then starts the timeout.
                fab.setShowProgressBackground(true);
                fab.setIndeterminate(true);
                isConnecting = true;
                if (getActivity() != null)
                    setStatus(getString(R.string.title_connecting));
                startTransmission();

                countDownTimerConnect.start();
            }
        });

        // Opaque grey for the idle connect button.
        fab.setColorNormal(Color.argb(255, 191, 191, 191));
        fab.setImageResource(R.drawable.conn_ico2);
        mEditextPid = view.findViewById(R.id.edit_text);
        mEditextPid.setSelectAllOnFocus(true);
        // Editing the command clears the picked name and formula so they do not describe a
        // different command.
        mEditextPid.addTextChangedListener(editTextWatcherListener());
        mTVFormular = view.findViewById(R.id.textview_formlar);
        mTVName = view.findViewById(R.id.textview_name);

        Button buttonOBD = view.findViewById(R.id.button_obd_cmd);
        buttonOBD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OBDList.class);
                // The picked PID comes back through onActivityResult under PID_REQ_CODE.
                startActivityForResult(intent, PID_REQ_CODE);
            }
        });

        Button buttonAT = view.findViewById(R.id.button_at_cmd);
        buttonAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ATList.class);
                startActivityForResult(intent, AT_REQ_CODE);
            }
        });

        buttonSend = view.findViewById(R.id.button_send_cmd);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed command is listed before the connection check, so it appears even when
                // nothing is sent. The row takes whatever name and formula labels are shown at
                // that moment.
                if (!mEditextPid.getText().toString().equals("")) {
                    OBDPid obdPid = new OBDPid();
                    obdPid.setmPid(mEditextPid.getText().toString());
                    obdPid.setmFormular(mTVFormular.getText().toString());
                    obdPid.setmName(mTVName.getText().toString());
                    obdPidAdapter.addItem(obdPid);
                    if (isWiFiConnected) {
                        // Commands go out with a trailing carriage return, as in
                        // startTransmission.
                        sendMessage(mEditextPid.getText().toString() + "\r");
                    } else {
                        Snackbar.make(getView(),
                                getString(R.string.can_not_send),
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Initial status until the connect button is used.
        setStatus(getString(R.string.title_not_connected));
    }

    /**
     * A new watcher is built on each call; onTextChanged is the only callback with a body.
     */
    private TextWatcher editTextWatcherListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before is the number of characters replaced. The labels are cleared unless the
                // new total length equals that count. For example, typing one character into "01"
                // gives length 3 against 0, so they clear.
                if (s.toString().length() != before) {
                    mTVFormular.setText("");
                    mTVName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PID_REQ_CODE: {
                String resultPid = data.getStringExtra(MY_DATA_PID);
                String resultName = data.getStringExtra(MY_DATA_NAME);
                String resultFormular = data.getStringExtra(MY_DATA_FORMULAR);
                // The command text is set first because setText fires the watcher, which clears
                // the labels when the length changes, for example from 2 to 4 characters. The
                // labels are filled afterwards so they survive.
                mEditextPid.setText(resultPid);
                mTVFormular.setText(resultFormular);
                mTVName.setText(resultName);
                break;
            }
            case AT_REQ_CODE: {
                String resultATCmd = data.getStringExtra(MY_AT_CMD);
                String resultName = data.getStringExtra(MY_AT_NAME);
                // AT results carry their formula under the PID formula key.
                String resultFormular = data.getStringExtra(MY_DATA_FORMULAR);
                mEditextPid.setText(resultATCmd);
                mTVFormular.setText(resultFormular);
                mTVName.setText(resultName);
                break;
            }
        }
    }

    /**
     * Implemented by the host activity, which onAttach requires; it receives every string passed
     * to setStatus.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String status);
    }
}
