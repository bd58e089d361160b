/*
 * Shows one rating bar per survey question in a RecyclerView and writes each rating back into its
 * JourneySurvey as text. getUserRatings can then collect all answers paired with the survey ids.
 * Binding stores the bar's current value at once, and the change listener keeps it updated after
 * that.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.evulation.JourneySurvey;
import com.ralvanex.mobiett.models.newmodels.evulation.UserJSRating;

import java.util.ArrayList;
import java.util.List;

public class JourneySurveyAdapter extends RecyclerView.Adapter<JourneySurveyAdapter.JourneySurveyViewHolder> {

    private ArrayList<JourneySurvey> surveys;
    private Context context;

    public JourneySurveyAdapter(Context context, ArrayList<JourneySurvey> surveys) {
        this.surveys = surveys;
        this.context = context;
    }

    @Override
    public JourneySurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_evaluation_item, parent, false);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new JourneySurveyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JourneySurveyViewHolder holder, final int position) {
        holder.title.setText(surveys.get(position).getQuestion());
        // Stores the bar's value as the text of a float, for example "0.0" for an untouched bar or
        // "3.5"; a survey whose row was never bound keeps whatever value it had before.
        setUserRating(holder.ratingBar.getRating() + "", position);
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // position is the one captured at bind time; since view types equal positions, a
                // holder is never rebound to another position.
                setUserRating(rating + "", position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return surveys == null ? 0 : surveys.size();
    }

    /**
     * Returns one entry per survey in list order, holding the stored value and the id; surveys
     * must not be null here.
     */
    public List<UserJSRating> getUserRatings(){
        List<UserJSRating> ratings = new ArrayList<>();
        for(int i =0; i< surveys.size(); i++){
            ratings.add(new UserJSRating(surveys.get(i).getUserRatingValue(),surveys.get(i).getId()));
        }
       return ratings;
    }

    private void setUserRating(String rating, int position){
        surveys.get(position).setUserRatingValue(rating);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class JourneySurveyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        RatingBar ratingBar;

        public JourneySurveyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_evaluation_title);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_evaluation);
        }
    }
}
