package com.bribevel.elm327.obd2.terminal;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Keeps the one RFCOMM link to the adapter. It connects and reads off the main thread, and posts
 * every change of state, the connected device's name, each reply and each failure to the handler.
 */
public class BluetoothChatService {
    // Serial Port Profile, the service that ELM327 adapters offer
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private int mState = STATE_NONE;
    // The thread that connects, then reads; null when there is no link or attempt
    private LinkThread mLink;

    public BluetoothChatService(Handler handler) {
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(BluetoothFragment.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Ends any link or attempt and waits for a device to connect to. The adapter never calls the
     * phone, so nothing listens for it.
     */
    public synchronized void start() {
        closeLink();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        closeLink();
        setState(STATE_CONNECTING);
        mLink = new LinkThread(device, secure);
        mLink.start();
    }

    public synchronized void stop() {
        closeLink();
        setState(STATE_NONE);
    }

    /**
     * Writes to the connected socket; does nothing while not connected.
     */
    public void write(byte[] out) {
        LinkThread link;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            link = mLink;
        }
        try {
            link.mSocket.getOutputStream().write(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeLink() {
        if (mLink != null) {
            mLink.close();
            mLink = null;
        }
    }

    private void post(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Reports a failed or lost link, unless stop, start or another connect has already replaced
     * it.
     */
    private synchronized void linkFailed(LinkThread link, String text) {
        if (mLink == link) {
            mLink = null;
            post(BluetoothFragment.MESSAGE_TOAST, BluetoothFragment.TOAST, text);
            setState(STATE_LISTEN);
        }
    }

    private synchronized boolean linkConnected(LinkThread link, String deviceName) {
        if (mLink != link) {
            return false;
        }
        post(BluetoothFragment.MESSAGE_DEVICE_NAME, BluetoothFragment.DEVICE_NAME, deviceName);
        setState(STATE_CONNECTED);
        return true;
    }

    private class LinkThread extends Thread {
        private final BluetoothDevice mDevice;
        private final boolean mSecure;
        private volatile BluetoothSocket mSocket;

        LinkThread(BluetoothDevice device, boolean secure) {
            mDevice = device;
            mSecure = secure;
        }

        @Override
        public void run() {
            try {
                mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
                        : mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException e) {
                close();
                linkFailed(this, "Unable to connect device");
                return;
            }
            if (!linkConnected(this, mDevice.getName())) {
                close();
                return;
            }
            try {
                // '>' is the adapter's prompt and ends each reply; a bare prompt is not posted
                InputStream in = mSocket.getInputStream();
                StringBuilder reply = new StringBuilder();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != '>') {
                        reply.append((char) b);
                    } else if (reply.length() > 0) {
                        post(BluetoothFragment.MESSAGE_READ, BluetoothFragment.DATA_IN, reply.toString());
                        reply.setLength(0);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            close();
            linkFailed(this, "Device connection was lost");
        }

        private void close() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
