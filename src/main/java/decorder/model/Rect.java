package decorder.model;

/* Rectangle in pixels; right and bottom are exclusive */
public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public final int width() {
        return this.right - this.left;
    }

    public final int height() {
        return this.bottom - this.top;
    }
}
