package decorder.data;

/* Format of the video source */
public final class SceneInfo {
    public SceneData format = new SceneData();
}
