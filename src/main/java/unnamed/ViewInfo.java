/*
 * Bundles an int id, a View and a Bundle of arguments into one mutable object; the constructor
 * takes them in id, view, arguments order, unlike the order of the field declarations.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public class ViewInfo {
    private View view;
    private Bundle arguments;
    private int id;


    public ViewInfo( int id,View view, Bundle arguments) {
        this.id = id;
        this.view = view;
        this.arguments = arguments;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
