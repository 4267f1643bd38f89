/*
 * Keeps one TCP connection to MainActivity.ipAddress and MainActivity.port. run connects and then
 * blocks, passing each reply that ends in '>' to the listener until the stream ends or stopClient
 * closes it, so run must be called off the main thread. sendMessage writes nothing until run has
 * opened the output stream.
 */
package com.bribevel.elm327.obd2.terminal;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class TcpClient {
    private OnMessageReceived mMessageListener;
    private String mServerMessage;
    private boolean mRun = false;

    private InputStream mBufferIn;
    private OutputStream mBufferOut;

    private Socket socket = null;

    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    public TcpClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }

    public void sendMessage(String message) {
        // Encoded with the platform default charset; the write runs on a new thread because
        // Android forbids network I/O on the main thread.
        final byte[] buff = message.getBytes();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBufferOut != null) {
                        mBufferOut.write(buff);
                        mBufferOut.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void stopClient() {
        // The read loop checks this flag only between replies. A read already blocked ends when
        // the stream and socket below are closed, which raises an exception inside run.
        mRun = false;
        try {
            if (mBufferOut != null) {
                mBufferOut.flush();
                mBufferOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;

        if (socket != null) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void run() {
        mRun = true;
        try {
            InetAddress serverAddr = InetAddress.getByName(MainActivity.ipAddress);

            Log.e("TCP Client", "C: Connecting...");

            socket = new Socket(serverAddr, MainActivity.port);

            try {
                mBufferOut = socket.getOutputStream();
                mBufferIn = socket.getInputStream();
                // Listen for the response from the server; '>' ends each reply
                while (mRun){
                    StringBuilder builder = new StringBuilder();
                    int response = 0;
                    while ((char)(byte)(response = mBufferIn.read()) != '>'){
                        // Stream closed by the server
                        if (response == -1) {
                            mRun = false;
                            break;
                        }
                        builder.append((char)(byte)(response));
                    }

                    String completeMessage = builder.toString();

                    // Empty replies are skipped. At end of stream, any partial text already read
                    // is still delivered before the loop exits.
                    if(completeMessage.length() > 0 && mMessageListener != null) {
                        mMessageListener.messageReceived(completeMessage);
                    }
                }
                Log.e("RESPONSE FROM SERVER", "S: Received Message: '" + mServerMessage + "'");
            } catch (SocketException se) {
                se.printStackTrace();
            } catch (Exception e) {
                Log.e("TCP", "S: Error", e);
            } finally {
                // Runs however reading stopped. Nulling the field keeps stopClient from closing
                // this socket again.
                socket.close();
                socket = null;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("TCP", "C: Error", e);
        }
    }
}
