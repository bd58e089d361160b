/*
 * Shows stop announcements in a ListView, each row giving a bus line code and the announcement
 * text. getView inflates a row only when no view is recycled, keeps its two TextViews in a holder
 * stored as the view's tag, and refills them from getItem, so items must be set through setItems
 * first.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.StopAnnouncement;

public class StopAnnouncementAdapter extends ItemListAdapter<StopAnnouncement>
{
    private LayoutInflater inflater;
    public StopAnnouncementAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StopAnnouncementViewHolder holder;
        if (view == null) {
            holder = new StopAnnouncementViewHolder();
            view = inflater.inflate(R.layout.list_item_stops_announcement, viewGroup, false);
            holder.busLineCodeView = view.findViewById(R.id.txt_busline_name);
            holder.descriptionView = view.findViewById(R.id.txt_description_stops_announcement);
            view.setTag(holder);
        } else {
            // A recycled view always carries the holder set when it was inflated, so this cast
            // holds.
            holder = (StopAnnouncementViewHolder) view.getTag();
        }
        // Bind data
        StopAnnouncement announcement = getItem(i);
        holder.busLineCodeView.setText(announcement.getBusLineCode());
        holder.descriptionView.setText(announcement.getAnnouncement());


        return view;
    }

    class StopAnnouncementViewHolder {
        TextView busLineCodeView;
        TextView descriptionView;
    }
}
