package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps pages and titles in two parallel lists. addPage is the only way to add to them, so index i
 * in one always matches index i in the other.
 */
public class TitledPagerAdapter extends qg{

    private final List<px> fragments = new ArrayList<px>();
    private final List<String> titles = new ArrayList<String>();

    public TitledPagerAdapter(qc fm) {
        super(fm);
    }

    @Override
    public px a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    public void addPage(px fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
