package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets the user choose one of the lines that serve a stop, for a row of the widget settings.
 * The lines come from the stop's live arrivals, each line once; they are kept in selectedLines
 * and the chosen one is reported with the row to the listener.
 */
public class LineSelectionDialog {

    /**
     * The lines of the stop last loaded, each line once.
     */
    public static ArrayList<LiveBusLine> selectedLines = new ArrayList<>();

    private static String stopCode;
    private static int row;

    private final Context context;
    private final StopLineSelectionListener listener;

    /**
     * A dialog needs an activity's window. When the given context is not an activity (the widget
     * settings pass the application context), the listener's activity is used.
     */
    public LineSelectionDialog(Context context, StopLineSelectionListener listener) {
        if (!(context instanceof Activity) && listener instanceof Activity) {
            this.context = (Activity) listener;
        } else {
            this.context = context;
        }
        this.listener = listener;
    }

    /**
     * The stop whose lines are offered and the row (1 to 3) the choice is for.
     */
    public static void setLineSelection(String code, int index) {
        stopCode = code;
        row = index;
    }

    public void show() {
        final int forRow = row;
        new MobiettOldApiHolder(context).getApi()
                .getLiveBusLine(Integer.parseInt(AppPreferences.getSelectedCityId(context)), stopCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<LiveBusLine>>() {
                    ArrayList<LiveBusLine> arrivals;

                    @Override
                    public void onNext(ArrayList<LiveBusLine> result) {
                        arrivals = result;
                    }

                    @Override
                    public void onCompleted() {
                        selectedLines = distinctLines(arrivals);
                        showLines(selectedLines, forRow);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static ArrayList<LiveBusLine> distinctLines(List<LiveBusLine> arrivals) {
        ArrayList<LiveBusLine> lines = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        if (arrivals != null) {
            for (LiveBusLine arrival : arrivals) {
                if (arrival.getLine() != null && !codes.contains(arrival.getLine().getCode())) {
                    codes.add(arrival.getLine().getCode());
                    lines.add(arrival);
                }
            }
        }
        return lines;
    }

    private void showLines(final ArrayList<LiveBusLine> lines, final int forRow) {
        if (lines.isEmpty()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.line_selection_dialog_title)
                    .setMessage(R.string.line_selection_dialog_empty)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }
        String[] titles = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            titles[i] = String.format("%s %s", lines.get(i).getLine().getCode(), lines.get(i).getLine().getName());
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.line_selection_dialog_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLineSelected(lines.get(which), forRow);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
