/*
 * Builds one tutorial page from the "position" argument and announces it over EventBus.
 * onCreateView inflates the page's layout and posts a ViewInfo carrying the page number plus one,
 * the root view and the saved state. Without arguments it returns no view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvanex.mobiett.R;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import org.greenrobot.eventbus.EventBus;

public class TutorialPageFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();

        if (args != null) {
            // getInt yields 0 when the key is missing, which selects the first page.
            int pageNumber = args.getInt("position");
            ViewGroup rootView = (ViewGroup) inflater.inflate(layoutForPage(pageNumber), container, false);

            if (pageNumber == 0){
                EventBus.getDefault().post(new ViewInfo(1, rootView,savedInstanceState));
            }
            if (pageNumber == 1){
                EventBus.getDefault().post(new ViewInfo(2, rootView,savedInstanceState));
            }
            if (pageNumber == 2){
                EventBus.getDefault().post(new ViewInfo(3, rootView,savedInstanceState));
            }

            return rootView;
        } else {
            return null;
        }
    }

    /**
     * Only pages 0 to 2 have layouts; any other number returns 0, which is not a layout id.
     */
    private int layoutForPage(int pageNumber) {
        switch (pageNumber) {
            case 0:
                return R.layout.tutorail_first;
            case 1:
                return R.layout.tutorial_second;
            case 2:
                return R.layout.tutorial_third;
            default:
                return 0;
        }
    }
}
