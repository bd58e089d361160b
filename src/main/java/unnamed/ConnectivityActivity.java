/*
 * Base activity that shows a toast when the network is down, holding the toast back for ten
 * seconds after each connectivity change. Two receivers listen for CONNECTIVITY_ACTION. On each
 * broadcast the connectivity receiver unregisters the toast receiver and starts a 10-second
 * CountDownTimer, and the timer's finish registers the toast receiver again. The toast receiver
 * shows the toast when NetworkUtils reports no connection. initReceivers in onCreate must run
 * before registerReceivers in onStart, and onStop unregisters both receivers and cancels the
 * timer. The Bluetooth register and unregister methods are not called from this class.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.services.mobietservices.BluetoothReceiver;
import androidx.annotation.Nullable;
import org.greenrobot.eventbus.EventBus;

public class ConnectivityActivity extends BaseActivity {

    CountDownTimer connectivityTimer;
    BroadcastReceiver connectivityReceiver;
    IntentFilter connectivityFilter;

    BroadcastReceiver toastReceiver;
    IntentFilter toastFilter;

    BluetoothReceiver bluetoothReceiver;

    void initConnectivityReceiver() {
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    unregisterToastReceiver();
                    // Each change calls start on the shared timer, so the toast receiver stays off
                    // until the timer finishes.
                    connectivityTimer.start();
                }
            }
        };
    }

    void initTimer() {
        // Runs 10000 ms in total with 1000 ms ticks; the ticks do nothing, and only onFinish
        // matters.
        connectivityTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                registerToastReceiver();
            }
        };
    }

    void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    void unregisterConnectivityReceiver() {
        // Exceptions are swallowed, so unregistering a receiver that is not registered, as when
        // onDestroy follows onStop, has no effect.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }

    void initToastReceiver() {
        toastFilter = new IntentFilter();
        toastFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        toastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The broadcast only triggers the check; whether a toast appears depends on
                    // NetworkUtils.isConnected at receive time.
                    if (!NetworkUtils.isConnected(getApplicationContext())) {
                        try {
                            Toast.makeText(context, context.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("CONNECTIVITY", "onReceive: ", e);
                        }
                    }
                }
            }
        };
    }

    void registerToastReceiver() {
        registerReceiver(toastReceiver, toastFilter);
        unregisterReceiver(toastReceiver);
        registerReceiver(toastReceiver, toastFilter);
    }

    void unregisterToastReceiver() {
        try {
            unregisterReceiver(toastReceiver);
        } catch (Exception e) {
        }
    }

    void registerBluetoothReceiver() {
        // Registers at most once per instance, since nothing in this class clears the field; later
        // calls only log.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothReceiver();
            IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, bluetoothFilter);
        } else {
            Log.e("ALEX_BT", "Bluetooth RECEİVER NULL DEĞİL");
        }
    }

    void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * The timer is created first because the connectivity receiver starts it on each broadcast.
     */
    void initReceivers() {
        initTimer();
        initToastReceiver();
        initConnectivityReceiver();
    }

    void registerReceivers() {
        registerToastReceiver();
        registerConnectivityReceiver();
    }

    void unregisterReceivers() {
        unregisterToastReceiver();
        unregisterConnectivityReceiver();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceivers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus register fails when neither this class nor a subclass has a @Subscribe method,
        // so subclasses need one.
        EventBus.getDefault().register(this);
        registerReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceivers();
        // A timer still running would register the toast receiver after the stop; onStart
        // registers it again.
        connectivityTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the onStop cleanup; because the exceptions are swallowed, the second call has no
        // effect.
        unregisterReceivers();
    }
}
