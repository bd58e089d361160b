/*
 * Shows a list of user info preferences as switch rows in a RecyclerView and reports taps back
 * through a callback. onCreateViewHolder inflates a row holding one Switch, and onBindViewHolder
 * labels it with the preference's name and checks it when the stored value is 1. Tapping the
 * switch hands that row's UserInfoPreference to the OnPreferenceToggleListener given at
 * construction. The adapter does not change the preference itself, so the switch state is only
 * recomputed from the model on the next bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.infoPreference.UserInfoPreference;

import java.util.ArrayList;

public class InfoPreferenceAdapter extends RecyclerView.Adapter<InfoPreferenceAdapter.InfoPreferenceViewHolder> {


    private Context context;
    public interface OnPreferenceToggleListener {
        void onToggle(UserInfoPreference userPreference);

    }
    private final OnPreferenceToggleListener listener;
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a recycled holder is only reused for the same
        // position.
        return position;
    }


    private ArrayList<UserInfoPreference> preferences;

    public InfoPreferenceAdapter(Context context, ArrayList<UserInfoPreference> preferences, OnPreferenceToggleListener listener) {
        this.preferences = preferences;
        this.listener = listener;
        this.context = context;
    }


    @Override
    public InfoPreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_info_preference, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new InfoPreferenceViewHolder(view);
    }




    @Override
    public void onBindViewHolder(InfoPreferenceViewHolder infoPreferenceViewHolder, int position) {
        infoPreferenceViewHolder.bind(preferences.get(position), listener);
        infoPreferenceViewHolder.toggle.setText(preferences.get(position).getInfoPreference().getName());
        // Any value other than 1, such as 0 or 2, leaves the switch unchecked.
        infoPreferenceViewHolder.toggle.setChecked(preferences.get(position).getValue()==1);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return preferences == null ? 0 : preferences.size();
    }

    public class InfoPreferenceViewHolder extends RecyclerView.ViewHolder {


        Switch toggle;
        public InfoPreferenceViewHolder(View view) {
            super(view);
            toggle = (Switch) view.findViewById(R.id.switch_info_preference);
        }

        /**
         * The click listener is replaced on every bind, so a reused holder reports the preference
         * it now shows rather than an earlier one.
         */
        public void bind(final UserInfoPreference preference, final OnPreferenceToggleListener listener) {

            toggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onToggle(preference);
                }
            });

        }
    }

}
