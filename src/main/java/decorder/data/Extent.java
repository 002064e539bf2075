package decorder.data;

/* Logical picture size: a fixed size, or the screen size scaled by scaleX and scaleY */
public final class Extent {
    public long width;
    public long height;
    public Ratio scaleX = new Ratio(1, 1);
    public Ratio scaleY = new Ratio(1, 1);
}
