/*
 * Forwards spinner selections to an action-bar navigation listener, passing the selected position
 * and row id unchanged.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import androidx.appcompat.app.ActionBar;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
  private final ActionBar.OnNavigationListener listener;

  public SpinnerSelectionListener(ActionBar.OnNavigationListener listener) {
    this.listener = listener;
  }

  @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    // With a null listener, selections do nothing instead of throwing.
    if(this.listener != null){
      this.listener.onNavigationItemSelected(position, id);
    }
  }

  @Override public void onNothingSelected(AdapterView<?> adapterView) {
    // Do nothing
  }

}
