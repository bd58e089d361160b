/*
 * Fills adapter-backed list rows of stops along a line. Each row shows a stop name, a marker text
 * on the selected entry, and an icon telling whether buses are at or past that stop.
 * setBusesAndSelection must run before the list asks for rows: it records the selection and its
 * index and passes the list to the base class. getView then reads the list back through getItem
 * and getCount.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Bus;

import java.util.ArrayList;

public class BusStopAdapter extends ItemListAdapter<Bus> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Bus> busList;
    private int selectedPosition;
    private Bus selectedBus;

    public BusStopAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setBusesAndSelection(ArrayList<Bus> busList, Bus selectedBus) {
        this.selectedBus = selectedBus;
        // indexOf uses equals and gives -1 when selectedBus is null or absent; busList must not be
        // null.
        this.selectedPosition = busList.indexOf(selectedBus);
        setItems(busList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);
        View viewToUse;
        Bus bus = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        BusLineStopViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new BusLineStopViewHolder();
            viewToUse = inflater.inflate(R.layout.list_item_bus_line_stop, parent, false);
            viewHolder.lineName = (TextView) viewToUse.findViewById(R.id.txt_line_name);
            viewHolder.nearText = (TextView) viewToUse.findViewById(R.id.txt_near);
            viewHolder.detailImage = (ImageView) viewToUse.findViewById(R.id.bus_detail_image);

            viewToUse.setTag(viewHolder);
        } else {
            viewToUse = convertView;
            viewHolder = (BusLineStopViewHolder) convertView.getTag();
        }

        viewHolder.lineName.setText(bus.getBusStop().getName());
        // This is a reference comparison, so a null selection marks no row.
        if (bus == selectedBus) {
            viewHolder.nearText.setText(R.string.close_stop);
        } else {
            viewHolder.nearText.setText("");
        }

        if (position == 0) {
            // Only the first row gets a 20-pixel top margin on the icon; every other row is reset
            // to zero, so a recycled first-row view loses the margin.
            params.setMargins(0, 20, 0, 0);
            viewHolder.detailImage.setLayoutParams(params);
        } else {
            params.setMargins(0, 0, 0, 0);
            viewHolder.detailImage.setLayoutParams(params);
        }

        if (position != getCount()) {
            setStopIcon(viewHolder.detailImage, bus, position, selectedPosition);
        } else {
            viewHolder.detailImage.setImageResource(R.drawable.btn_busdetail_busstop);
        }
        return viewToUse;
    }

    /**
     * Stops without buses get the plain stop icon, or the button variant on the last row. With
     * buses, the icon depends on the row's place against the selected index. For a selected index
     * of 3, rows 0 to 3 get the location icon and row 5 gets the passed icon. With an index of -1,
     * every such row gets the passed icon.
     */
    private void setStopIcon(ImageView detailImage, Bus bus, int adapterPosition, int selectedBusPosition) {

        if (bus.getBuses().isEmpty()) {
            if (adapterPosition == (getCount() - 1)) {
                detailImage.setImageResource(R.drawable.btn_busdetail_busstop);
            } else {
                detailImage.setImageResource(R.drawable.icon_busdetail_busstop);
            }
        } else {
            if (selectedBusPosition >= adapterPosition) {
                detailImage.setImageResource(R.drawable.icon_busdetail_bus_item_location);
            } else {
                detailImage.setImageResource(R.drawable.icon_busdetail_bus_passed);
            }
        }
    }

    class BusLineStopViewHolder {
        TextView lineName;
        TextView nearText;
        ImageView detailImage;
    }

}
