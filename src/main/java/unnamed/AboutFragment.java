/*
 * Fragment for the about screen: it inflates fragment_about, and on view init posts
 * PageIndexEvent(4) over EventBus and sets the toolbar title to the about string.
 */
package unnamed;

import android.os.Bundle;

import com.ralvanex.mobiett.R;
import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends BaseToolbarFragment {

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        EventBus.getDefault().post(new PageIndexEvent(4));
        setTitle(getResources().getString(R.string.about));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

}
