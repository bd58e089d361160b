/*
 * Mutable holder for an int page index; AboutFragment posts one with value 4.
 */
package unnamed;

public class PageIndexEvent {
    int page;

    public PageIndexEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
