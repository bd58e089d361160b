/*
 * Formats spinner minute values with the R.string.minsBefore text, so a value such as "10" becomes
 * that string's argument.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import androidx.annotation.NonNull;

public class MinutesSpinnerAdapter extends ArrayAdapter<String> {
    public MinutesSpinnerAdapter (Context context, String[] values){
        super(context, R.layout.spinner_item_alarm_time,values);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        // The layout root must be a TextView for ArrayAdapter and this cast. Only the closed
        // spinner view is reformatted, and the dropdown keeps the raw values.
        TextView view= (TextView) super.getView(position, convertView, parent);
        view.setText(getContext().getString(R.string.minsBefore,view.getText()));
        return view;
    }
}
