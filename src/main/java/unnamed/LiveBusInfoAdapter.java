/*
 * Lists live bus details in a RecyclerView as rows of a text with an icon. texts and icons are
 * parallel lists: row n shows texts[n] beside the drawable that getIconDrawable picks for the code
 * icons[n]. The row count comes from texts alone, so icons needs at least as many entries.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;

import java.util.ArrayList;

public class LiveBusInfoAdapter extends RecyclerView.Adapter<LiveBusInfoAdapter.LiveBusInfoViewHolder> {



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between different
        // positions.
        return position;
    }


    private ArrayList<String> texts = new ArrayList<>();

    private ArrayList<Integer> icons = new ArrayList<>();

    private Context context;

    public LiveBusInfoAdapter(Context context,ArrayList<String> texts,ArrayList<Integer> icons) {
        this.context = context;
        this.texts = texts;
        this.icons = icons;

    }


    @Override
    public LiveBusInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_bus_info, parent, false);
        // Replaces the inflated layout params with full width and content height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LiveBusInfoViewHolder(view);
    }




    @Override
    public void onBindViewHolder(LiveBusInfoViewHolder liveBusInfoViewHolder, int position) {
        liveBusInfoViewHolder.label.setText(texts.get(position));
        // The entry at this position must not be null, since the Integer is unboxed into
        // getIconDrawable's int parameter.
        Drawable icon = getIconDrawable(icons.get(position));
        liveBusInfoViewHolder.icon.setImageDrawable(icon);

    }

    @Override
    public int getItemCount() {
        // A null texts list counts as empty.
        return texts == null ? 0 : texts.size();
    }

    public class LiveBusInfoViewHolder extends RecyclerView.ViewHolder {


        TextView label;
        ImageView icon;

        public LiveBusInfoViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.txt_info);
            icon = view.findViewById(R.id.img_info);
        }

    }

    /**
     * Maps a code from 1 to 9 to a fixed drawable resource, for example code 2 gives
     * R.drawable.door_no. Any other code returns null, and setImageDrawable with null leaves the
     * row without an icon.
     */
    private Drawable getIconDrawable(int iconCode) {
        Drawable icon = null;
        if (iconCode == 1) {
            icon = context.getResources().getDrawable(R.drawable.last_updated_date);
        } else if (iconCode == 2) {
            icon = context.getResources().getDrawable(R.drawable.door_no);
        } else if (iconCode == 3) {
            icon = context.getResources().getDrawable(R.drawable.finish);
        } else if (iconCode == 4) {
            icon = context.getResources().getDrawable(R.drawable.first_bus);
        } else if (iconCode == 5) {
            icon = context.getResources().getDrawable(R.drawable.start);
        } else if (iconCode == 6) {
            icon = context.getResources().getDrawable(R.drawable.oho);
        }else if (iconCode == 7) {
            icon = context.getResources().getDrawable(R.drawable.time);
        }else if (iconCode == 8) {
            icon = context.getResources().getDrawable(R.drawable.payment);
        }else if (iconCode == 9) {
            icon = context.getResources().getDrawable(R.drawable.message);
        }
        return icon;
    }

}
