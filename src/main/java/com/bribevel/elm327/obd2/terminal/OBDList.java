/*
 * Shows a picker of OBD PIDs that a caller opens for a result. onCreate fills the list from
 * Utils.initOBDList and binds it through an inner BaseAdapter, which inflates rows and reuses them
 * with a view holder. The activity starts with a cancelled result. Tapping a row replaces that
 * with RESULT_OK and an Intent carrying the row's PID, name and formula under the WiFiFragment
 * keys, then closes the activity.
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

public class OBDList extends Activity {
    private ArrayList<OBDPid> mOBDPids;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obdpid_list);

        list = findViewById(R.id.listview);

        mOBDPids = Utils.initOBDList();

        AdapterViewCustom adapter = new AdapterViewCustom(OBDList.this, mOBDPids);

        list.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // This is the default result, so leaving without a tap reports RESULT_CANCELED; a row tap
        // overwrites it just before finish.
        setResult(RESULT_CANCELED);
    }

    /**
     * Row count comes from the size of the list handed to the constructor.
     */
    private class AdapterViewCustom extends BaseAdapter {
        private Activity context = null;
        private ArrayList<OBDPid> mObdPids;

        public AdapterViewCustom(Activity context, ArrayList<OBDPid> list){
            this.context = context;
            this.mObdPids = list;
        }

        /**
         * Keeps one inflated row's three TextViews in the row's tag, so a reused row skips the
         * findViewById lookups.
         */
        public class ViewHolder{
            public TextView mPid = null;
            public TextView mFormular = null;
            public TextView mName = null;
        }

        @Override
        public int getCount() {
            return mObdPids.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a reused row whose tag already holds the ViewHolder set
            // when that row was first inflated.
            View rowView = convertView;
            ViewHolder viewHolder = null;

            if (rowView == null){
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.obd_pid_row, null);
                viewHolder = new ViewHolder();
                viewHolder.mPid = rowView.findViewById(R.id.tv_pid);
                viewHolder.mFormular = rowView.findViewById(R.id.tv_formular);
                viewHolder.mName = rowView.findViewById(R.id.tv_name);
                rowView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder)(rowView.getTag());

            viewHolder.mPid.setText(mOBDPids.get(position).getmPid());

            // Visibility is set in both branches because a reused row may still be shown or hidden
            // from the item it displayed before. GONE collapses an empty formula so it takes no
            // space.
            if (!mOBDPids.get(position).getmFormular().equals("")) {
                viewHolder.mFormular.setVisibility(View.VISIBLE);
                viewHolder.mFormular.setText(mOBDPids.get(position).getmFormular());
            } else {
                viewHolder.mFormular.setVisibility(View.GONE);
            }

            if (!mOBDPids.get(position).getmName().equals("")) {
                viewHolder.mName.setVisibility(View.VISIBLE);
                viewHolder.mName.setText(mOBDPids.get(position).getmName());
            } else {
                viewHolder.mName.setVisibility(View.GONE);
            }

            // A fresh listener is attached on every bind, so the captured position always matches
            // the item the row now shows, even after reuse.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pidIntent = new Intent();
                    pidIntent.putExtra(WiFiFragment.MY_DATA_PID, mOBDPids.get(position).getmPid());
                    pidIntent.putExtra(WiFiFragment.MY_DATA_NAME, mOBDPids.get(position).getmName());
                    pidIntent.putExtra(WiFiFragment.MY_DATA_FORMULAR, mOBDPids.get(position).getmFormular());
                    setResult(RESULT_OK, pidIntent);
                    finish();
                }
            });

            return rowView;
        }
    }
}
