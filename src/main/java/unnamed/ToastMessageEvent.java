/*
 * Mutable holder for a message string; FastAlarmDialog posts one over EventBus after an alarm is
 * created.
 */
package unnamed;

public class ToastMessageEvent {

    private String message;

    public ToastMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
