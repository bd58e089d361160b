package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.busLineAnnouncement.BusLineAnnouncementDetail;

/**
 * List adapter for the announcements of one bus line. Every row shows the same line code, the one
 * given to the constructor.
 */
public class BusLineAnnouncementAdapter extends ItemListAdapter<BusLineAnnouncementDetail> {

    private LayoutInflater inflater;
    private String busLineCode;

    public BusLineAnnouncementAdapter(Context context, String busLineCode) {
        inflater = LayoutInflater.from(context);
        this.busLineCode = busLineCode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View viewToUse;
        // Check if an existing view is being reused, otherwise inflate the view
        BusLineAnnouncementViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new BusLineAnnouncementViewHolder();
            viewToUse = inflater.inflate(R.layout.list_item_stops_announcement,
                                         parent,
                                         false);
            viewHolder.busLineName = (TextView) viewToUse.findViewById(R.id.txt_busline_name);
            viewHolder.description = (TextView) viewToUse.findViewById(R.id.txt_description_stops_announcement);

            viewToUse.setTag(viewHolder);
        } else {
            // A recycled convertView was inflated by this adapter, so its tag always holds a
            // BusLineAnnouncementViewHolder.
            viewHolder = (BusLineAnnouncementViewHolder) convertView.getTag();
            viewToUse = convertView;
        }

        BusLineAnnouncementDetail announcement = getItem(position);

        // Same code on every row. Only the description comes from the item.
        viewHolder.busLineName.setText(busLineCode);
        viewHolder.description.setText(announcement.getAnnouncement());

        return viewToUse;
    }

    class BusLineAnnouncementViewHolder {
        TextView busLineName;
        TextView description;
    }

}
