import app.ui.MainFrame;

import app.support.AppState;

/**
 * Application entry point.
 */
public class RSPlayer {
    public static void main(String[] args) {
        // 1 on macOS, 0 on every other system
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
            AppState.OSType = 1;
        } else {
            AppState.OSType = 0;
        }
        // The frame is built only after OSType is set, so it sees the final value.
        new MainFrame();
    }
}
