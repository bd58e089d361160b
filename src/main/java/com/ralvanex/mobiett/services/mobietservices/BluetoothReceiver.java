package com.ralvanex.mobiett.services.mobietservices;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppPreferences;

/**
 * Follows Bluetooth being switched on and off. Beacons can only be listened for while Bluetooth
 * is on, so the beacon-listening flag follows its state.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            AppPreferences.setBeaconListeningEnabled(context, true);
        } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
            AppPreferences.setBeaconListeningEnabled(context, false);
        }
    }
}
