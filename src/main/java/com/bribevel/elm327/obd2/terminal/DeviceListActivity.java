/*
 * Fills a list with the bonded devices, then with each device that ACTION_FOUND broadcasts report
 * during discovery, and keeps the addresses in a parallel list so that a tapped row maps back to
 * its address. The tap sets RESULT_OK with that address and finishes. Discovery starts in
 * onCreate. In onDestroy it is cancelled and the receiver is unregistered.
 */
package com.bribevel.elm327.obd2.terminal;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired devices and those that a discovery scan finds while the screen is open. A tap
 * returns the device's address under EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevices;
    /**
     * Holds the addresses in the same order as the rows of mDevices, so one row position indexes
     * both lists; it is also the duplicate check.
     */
    private final ArrayList<String> mAddresses = new ArrayList<>();

    // Adds each device that the scan finds, once.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obdpid_list);
        // Set first, so that leaving by Back without a tap still returns a cancel.
        setResult(RESULT_CANCELED);

        mDevices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.listview);
        list.setAdapter(mDevices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices go in before discovery starts, so they take the first rows.
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            addDevice(device);
        }
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBtAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // Duplicates are judged by address alone, so a device found twice, or found and also
        // bonded, gets one row; the row shows the name, then the address on a second line.
        if (!mAddresses.contains(device.getAddress())) {
            mAddresses.add(device.getAddress());
            mDevices.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }
}
