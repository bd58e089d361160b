package unnamed;

/**
 * The drawer shell as the main screen uses it. The main activity says so by overriding
 * isMainActivity; as a location listener it stays registered for every fix while it is shown.
 */
public abstract class NavigationState extends BaseDrawerActivity {

    public boolean isMainActivity() {
        return false;
    }

    public boolean isPersistent() {
        return true;
    }
}
