package unnamed;

/**
 * Posted while the tutorial pager scrolls: the first page's position offset and its width in
 * pixels, from which the scenery is shifted.
 */
public class ParallaxEvent {

    private float offset;
    private int width;

    public ParallaxEvent(float offset, int width) {
        this.offset = offset;
        this.width = width;
    }

    public float getOffset() {
        return offset;
    }

    public int getWidth() {
        return width;
    }
}
