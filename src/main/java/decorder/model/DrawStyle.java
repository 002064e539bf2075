package decorder.model;

/* Drawing style of the decoder */
public final class DrawStyle {
    public int primary;
    public int secondary;
}
