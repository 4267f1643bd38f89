/*
 * Shows a list of AT commands from Utils.initATCmdList and lets the user pick one. Tapping a row
 * returns that entry's command, name and formula to the caller in the result Intent and closes the
 * activity. BluetoothFragment reads these extras in onActivityResult under AT_REQ_CODE. Leaving
 * without a tap returns RESULT_CANCELED.
 */
package com.bribevel.elm327.obd2.terminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ATList extends Activity {
	private ListView				list;
	private ArrayList<OBDPid>		mOBDPids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obdpid_list);

		list = findViewById(R.id.listview);

		mOBDPids = Utils.initATCmdList();

		AdapterViewCustom obdPidsAdapter = new AdapterViewCustom(this, mOBDPids);
		list.setAdapter(obdPidsAdapter);
		obdPidsAdapter.notifyDataSetChanged();

		// The cancelled result is the default until a row is tapped, so the back button reports
		// RESULT_CANCELED. BluetoothFragment then skips the result and only resets its button
		// spinner.
		setResult(RESULT_CANCELED);
	}

	private class AdapterViewCustom extends BaseAdapter {
		private Activity			context;
		private ArrayList<OBDPid>	mObdPids;

		public AdapterViewCustom(Activity context, ArrayList<OBDPid> mObdPids) {
			this.context = context;
			this.mObdPids = mObdPids;
		}

		public int getCount() {
			return mObdPids.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public class ViewHolder {
			public TextView	mPid	= null;
			public TextView	mFormular	= null;
			public TextView	mName	= null;
		}

		/**
		 * Rows are recycled. A new row is inflated and its views are cached in a ViewHolder stored
		 * as the tag, and a recycled row reuses that tag.
		 */
		public View getView(final int pos, View inView, ViewGroup parent) {
			ViewHolder holder = null;
			if (inView == null) {
				inView = LayoutInflater.from(context).inflate(R.layout.obd_pid_row, null);
				holder = new ViewHolder();
				holder.mPid = inView.findViewById(R.id.tv_pid);
				holder.mFormular = inView.findViewById(R.id.tv_formular);
				holder.mName = inView.findViewById(R.id.tv_name);
				inView.setTag(holder);
			} else {
				holder = (ViewHolder) inView.getTag();
			}

			holder.mPid.setText(mOBDPids.get(pos).getmPid());

			// An empty formula hides the view with GONE rather than leaving the old text, so a
			// recycled row does not show the previous entry's formula or keep its space.
			if (!mOBDPids.get(pos).getmFormular().equals("")) {
				holder.mFormular.setVisibility(View.VISIBLE);
				holder.mFormular.setText(mOBDPids.get(pos).getmFormular());
			} else {
				holder.mFormular.setVisibility(View.GONE);
			}

			if (!mOBDPids.get(pos).getmName().equals("")) {
				holder.mName.setVisibility(View.VISIBLE);
				holder.mName.setText(mOBDPids.get(pos).getmName());
			} else {
				holder.mName.setVisibility(View.GONE);
			}

			// The listener is set again on every bind because a recycled row now stands for a
			// different pos. The final pos captured here picks which entry is returned.
			inView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra(WiFiFragment.MY_AT_CMD, mOBDPids.get(pos).getmPid());
					data.putExtra(WiFiFragment.MY_AT_NAME, mOBDPids.get(pos).getmName());
					data.putExtra(WiFiFragment.MY_DATA_FORMULAR, mOBDPids.get(pos).getmFormular());
					setResult(RESULT_OK, data);
					finish();
				}
			});

			return inView;
		}
	}
}
