package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;
import androidx.core.view.accessibility.AccessibilityEventCompat;

public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * True only when accessibility and touch exploration are both enabled. A null manager counts
     * as inactive.
     */
    public static boolean isAccessibilityActive(Context context) {

        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled()) {
            return true;
        }

        return false;
    }

    /**
     * Announces an event with the given text for an accessibility service if
     * active.
     *
     * @param text    The text to be announced.
     * @param view    The view with which the event will be associated
     * @param manager AccessibilityManager instance (must be non-null)
     */
    public static void announceForAccessibility(String text, View view, AccessibilityManager manager) {
        // manager must not be null. When it is disabled, no event is built.
        if (!manager.isEnabled()) {
            return;
        }

        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);

        List<CharSequence> eventText = event.getText();
        eventText.add(text);
        event.setEnabled(true);
        // Class and package name the view, so services attribute the announcement to it.
        event.setClassName(view.getClass().getName());
        event.setPackageName(view.getContext().getPackageName());
        AccessibilityEventCompat.asRecord(event).setSource(view);

        manager.sendAccessibilityEvent(event);
    }
}
