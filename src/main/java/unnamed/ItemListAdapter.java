/*
 * Base for ListView adapters that keep a mutable list of items and leave row building to
 * subclasses through getView. setItems and both remove methods call notifyDataSetChanged after
 * changing the list, and a null list reads as zero items.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    private ArrayList<T> items;

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Assumes setItems was called with a non-null list and that position is in range.
        return items.get(position);
    }

    public T removeItemAt(int position) {
        if (items != null && items.size() > position) {
            T item = items.remove(position);
            notifyDataSetChanged();
            return item;
        }
        // Also returned when the list is null or position is past its end, with nothing removed or
        // notified.
        return null;
    }

    public boolean removeItem(T item) {
        if (items != null && items.remove(item)) {
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public abstract View getView(int i, View view, ViewGroup viewGroup);
}
