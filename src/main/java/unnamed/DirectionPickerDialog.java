/*
 * Fetches a line's stops in one direction from the old API off the main thread, shows their names
 * in a list dialog, and passes the picked BusStop to the listener. The line and direction are
 * static, so setup must run before show, and every instance shares the last values set.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets the user choose a stop of a line in one direction, for an alarm. The chosen stop goes to
 * the listener's onStopSelected; a line with no stops in that direction reports null.
 */
public class DirectionPickerDialog {

    private static int lineId;
    private static DIRECTION_TYPE direction;

    private final Activity activity;
    private final StopLineSelectionListener listener;

    public DirectionPickerDialog(Activity activity, StopLineSelectionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static void setup(int id, DIRECTION_TYPE dir, String code) {
        lineId = id;
        direction = dir;
    }

    public void show() {
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // the dialog can be built.
        new MobiettOldApiHolder(activity).getApi()
                .getBuslinesBustops(lineId, direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<BusStop>>() {
                    ArrayList<BusStop> stops;

                    @Override
                    public void onNext(ArrayList<BusStop> result) {
                        // Keeps the last emitted list; the dialog is shown only on completion.
                        stops = result;
                    }

                    @Override
                    public void onCompleted() {
                        showStops(stops);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only a toast appears; the listener is not called.
                        Toast.makeText(activity, R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showStops(final ArrayList<BusStop> stops) {
        // Null or empty results report null to the listener instead of showing an empty dialog.
        if (stops == null || stops.isEmpty()) {
            listener.onStopSelected(null);
            return;
        }
        // names follows the order of stops, so the clicked index maps straight back to its
        // BusStop; cancelling reports nothing.
        String[] names = new String[stops.size()];
        for (int i = 0; i < stops.size(); i++) {
            names[i] = stops.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.direction_picker_dialog_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onStopSelected(stops.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
