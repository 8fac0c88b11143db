/*
 * Backs a list view with a set of Bluetooth devices, each row inflated from btdevices_item and
 * filled with the device's name and address. addDevice and removeDevice call notifyDataSetChanged
 * only when the set changed, so adding a duplicate or removing an absent device causes no redraw.
 * Row positions follow the set's iteration order.
 */
package com.renvotia.btprint;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvotia.www.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the devices of a set, each row with the device's name and address.
 */
public class BTListAdapter extends BaseAdapter {

    private final Context context;
    private final Set<BluetoothDevice> devices;

    public BTListAdapter(Context context, Set<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void addDevice(BluetoothDevice device) {
        if (devices.add(device)) {
            notifyDataSetChanged();
        }
    }

    public void removeDevice(BluetoothDevice device) {
        if (devices.remove(device)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Copies the set to a list on every call, so each lookup costs time in proportion to the
        // set's size, and getView pays that for every row.
        return new ArrayList<BluetoothDevice>(devices).get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its device when the set
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.btdevices_item, parent, false);
        }
        BluetoothDevice device = (BluetoothDevice) getItem(position);
        ((TextView) convertView.findViewById(R.id.deviceName)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.deviceAddr)).setText(device.getAddress());
        return convertView;
    }
}
