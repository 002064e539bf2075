import app.ui.MainFrame;

import app.support.AppState;

/**
 * Application entry point.
 */
public class RSPlayer {
    public static void main(String[] args) {
        // 1 on macOS, 0 on every other system
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
            AppState.osType = 1;
        } else {
            AppState.osType = 0;
        }
        new MainFrame();
    }
}
