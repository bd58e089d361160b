/*
 * Binds a RecyclerView of saved favorites of three kinds, told apart by which field is set: a bus
 * line, a bus stop, or else a named place. onBindViewHolder tests for a bus line first, then for a
 * stop, and fills or hides the row's views to match. The holder routes row clicks to the listener
 * along with the favorite. formatDirection turns a stop's direction text into the localized
 * direction label.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Favorite;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {

    private ArrayList<Favorite> favorites;
    private final FavoriteClickListener listener;
    private Context context;

    public FavoritesAdapter(Context context,
                            ArrayList<Favorite> favorites,
                            FavoriteClickListener listener) {
        this.favorites = favorites;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_favourite,
                                                                     parent, false);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                                                             RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new FavoriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        // The click handler is bound again on every bind, so it always refers to this position's
        // favorite.
        holder.bind(favorites.get(position), listener);
        if (favorites.get(position).getBusLine() != null) {
            // Each branch sets the visibility of how2Go, searchCode and county itself, so no
            // branch relies on the state a previous bind left.
            holder.how2Go.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.icon_global_bus);
            holder.upText.setText(favorites.get(position).getBusLine().getName());
            holder.underText.setText(favorites.get(position).getBusLine().getCode());
            holder.searchCode.setVisibility(View.GONE);
            holder.county.setVisibility(View.GONE);

        } else if (favorites.get(position).getBusStop() != null) {
            holder.how2Go.setVisibility(View.GONE);
            holder.searchCode.setVisibility(View.VISIBLE);
            holder.county.setVisibility(View.VISIBLE);

            holder.image.setImageResource(R.drawable.icon_global_busstop);
            holder.upText.setText(favorites.get(position).getBusStop().getName());
            holder.county.setText(favorites.get(position).getBusStop().getCounty());
            // Shows the stop_code label, a space, then the code turned into text by
            // String.valueOf.
            holder.searchCode.setText(String.format("%s %s",
                                                    context.getResources().getString(R.string.stop_code),
                                                    String.valueOf(favorites.get(position).getBusStop().getCode())));
            holder.underText.setText(formatDirection(favorites.get(position).getBusStop().getdirectionDescription(),0));

        } else {
            holder.searchCode.setVisibility(View.GONE);
            holder.county.setVisibility(View.GONE);
            holder.how2Go.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.icon_search_poi);
            // toUpperCase uses the device's default locale, and a null name throws here.
            holder.how2Go.setText(favorites.get(position).getName().toUpperCase());
        }

    }

    /**
     * Splits at the first hyphen only, keeps the part at index (clamped to the last part), trims
     * it, and fills it into the direction_capitalize string. For "North - South - East" with index
     * 0, the split gives "North " and " South - East", and the label gets "North". With no hyphen
     * the whole text is used, and index 5 on two parts becomes 1.
     */
    private String formatDirection(String direction, int index) {
        String[] directions = direction.split("-", 2);
        index = Math.min(index, directions.length - 1);
        return context.getResources().getString(R.string.direction_capitalize, directions[index].trim());
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {

        TextView searchCode, upText, underText, how2Go, county;
        ImageView image;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            searchCode = (TextView) itemView.findViewById(R.id.search_code);
            upText = (TextView) itemView.findViewById(R.id.search_up_text);
            underText = (TextView) itemView.findViewById(R.id.search_under_text);
            image = (ImageView) itemView.findViewById(R.id.item_search_image);
            how2Go = (TextView) itemView.findViewById(R.id.search_how2go);
            county = (TextView) itemView.findViewById(R.id.search_county);
        }

        public void bind(final Favorite favorite, final FavoriteClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFavoriteClick(favorite);
                }
            });
        }
    }

    public interface FavoriteClickListener {
        void onFavoriteClick(Favorite favorite);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
