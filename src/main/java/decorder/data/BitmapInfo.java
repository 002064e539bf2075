package decorder.data;

/* Bitmap description of the decoded picture */
public final class BitmapInfo {
    public SceneData header = new SceneData();
}
