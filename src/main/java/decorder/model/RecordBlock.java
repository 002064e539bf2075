package decorder.model;

/* Stream options and the recorded screen */
public final class RecordBlock {
    public Superblock superblock = new Superblock();
    public Screen screen = new Screen();

    /* The recorded screen */
    public static final class Screen {
        public Rect bounds = new Rect();
    }
}
