/*
 * Fills list rows for an adapter-backed announcement list. getView inflates a row only when no
 * recycled view is passed in, and caches the row's three text views in a holder stored as the
 * view's tag. It then writes the item at the given position, taken from the base class through
 * getItem, into those views.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Announcement;

public class AnnouncementAdapter extends ItemListAdapter<Announcement> {

    private LayoutInflater inflater;

    public AnnouncementAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View viewToUse;
        // Check if an existing view is being reused, otherwise inflate the view
        AnnouncementViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new AnnouncementViewHolder();
            viewToUse = inflater.inflate(R.layout.list_item_announcement,
                                         parent,
                                         false);
            viewHolder.title = (TextView) viewToUse.findViewById(R.id.txt_title);
            viewHolder.endDate = (TextView) viewToUse.findViewById(R.id.txt_end_data);
            viewHolder.description = (TextView) viewToUse.findViewById(R.id.txt_description);

            viewToUse.setTag(viewHolder);
        } else {
            // A recycled view always carries a holder, because every freshly inflated view gets
            // one set as its tag before it is returned.
            viewHolder = (AnnouncementViewHolder) convertView.getTag();
            viewToUse = convertView;
        }

        Announcement announcement = getItem(position);
        // Only the first 11 characters of the start date are shown, so a start date shorter than
        // 11 characters makes substring throw StringIndexOutOfBoundsException.
        String startDate = announcement.getStartDate().substring(0, 11);

        viewHolder.title.setText(announcement.getTitle());
        viewHolder.endDate.setText(startDate);
        viewHolder.description.setText(announcement.getDescription());

        return viewToUse;
    }

    class AnnouncementViewHolder {
        TextView title;
        TextView endDate;
        TextView description;
    }

}
