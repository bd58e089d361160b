/*
 * Mutable holder for a single boolean flag, set at construction and changeable later.
 */
package unnamed;

public class FlagEvent {
    boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
