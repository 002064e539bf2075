package app.support;

import app.ui.PlaybackPanel;

import decorder.scapDec.PlayerPanel;

import java.awt.Font;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;

import player.skin.PlayerIcons;

/* Application-wide singleton state.
 * The JFrame is stored as a field.
 */
public final class AppState
{
    /** Font used for UI text rendering */
    private Font defaultFont = null;
    private Font secondaryFont;

    // --- Codec types ---
    private static int AVI_CODE_UNKNOWN    = 0;
    private static int AVI_CODE_MJPEG      = 1;
    private static int AVI_CODE_MPEG4      = 2;

    /** 1 on Mac, 0 otherwise; set by initPlatform() */
    public static int OSType          = 0;

    private static String mediaFile;

    // --- Playback mode constants ---
    private static int mode_play         = 0;
    private static int mode_pause        = 1;
    private static int mode_end          = 2;
    private static int mode_pause_normal = 3;
    private static int mode_end_normal   = 4;
    /**
     * Starts at 0, the same value as mode_play.
     */
    public static int mode                = 0;

    // --- Skin state constants ---
    private static short NORMAL_VIEW   = 0;
    private static short FULL_VIEW     = 1;
    /**
     * SMALL_TOGGLE has the same value as FULL_VIEW, so a stored value alone cannot tell these two
     * apart.
     */
    private static short SMALL_TOGGLE  = 1;
    private static short SMALL_ONOFF   = 2;
    private static short SMALL_VIEW    = 3;
    private static short MINI_VIEW     = 4;

    // --- Mouse mode constants ---
    private static short MOUSE_MODE_DEFAULT = 0;
    private static short MOUSE_MODE_DRAG    = 1;
    private static short MOUSE_MODE_RESIZE  = 2;

    // --- RS file mode ---
    private static int RS_FILE_NONE    = 0;
    private static int RS_FILE_PRIVATE = 1;
    /**
     * setMouseMode stores any int it is given; the MOUSE_MODE_ constants cover only 0 to 2.
     */
    public static int mouseMode             = MOUSE_MODE_DEFAULT;
    private static int nRSFile;

    // --- State flags ---
    private static int STATE_INIT      = 0;
    private static int STATE_FIRST_USE = 1;

    // --- System properties ---
    private static int nProperties;
    private static int PROPERTIES_RS    =  0;
    private static int PROPERTIES_JVS   =  1;
    private static int PROPERTIES_PRIVATE = 2;

    // --- OS version constants ---
    private static int nOSVersion;
    private static int OS_TYPE_UNKNOWN   = 0;
    private static int OS_TYPE_JAVA      = 1;
    private static int OS_TYPE_JAVA15V   = 2;
    private static int OS_TYPE_JAVA15V_DM = 3;

    // --- Brightness/contrast ---
    private static int DefaultBrightness = 0;
    private static int DefaultContrast   = 1;

    // --- Color values ---
    private static int COLOR_BLUE       = 255;        // 0x000000FF
    private static int COLOR_RED        = 16711680;   // 0x00FF0000
    private static int COLOR_CYAN       = 65535;      // 0x0000FFFF
    private static int COLOR_DARK_GREEN = 26112;      // 0x00006600

    // --- Pixel format constants ---
    private static int BITS_PER_PIXEL  = 0;
    private static int PIXEL_FORMAT    = 0;
    private static int COLOR_CHANNEL   = 1;
    private static int DEPTH_16BIT     = 0;
    private static int DEPTH_32BIT     = 1;
    private static int OPTION_OFF      = 0;
    private static int OPTION_ON       = 1;
    private static int MASK_RED        = 0;
    private static int MASK_GREEN      = 1;
    private static int MASK_BLUE       = 2;
    private static int MASK_ALPHA      = 3;
    private static int FLAG_CLEAR      = 0;
    private static int FLAG_SET        = 1;
    private static int STATUS_IDLE     = 0;
    private static int STATUS_BUSY     = 1;

    // --- Color channel indices ---
    private static int RED          = 0;
    private static int GREEN        = 1;
    private static int BLUE         = 2;
    private static int ALPHA        = 3;

    private static int LEVEL_NONE   = 0;
    private static int LEVEL_LOW    = 1;
    private static int LEVEL_MEDIUM = 2;
    private static int LEVEL_HIGH   = 3;
    private static int LEVEL_MAX    = 4;

    // --- YUV format constants ---
    private static int YUV_ERROR            = 0;
    private static int YUV_PACKED           = 1;
    private static int YUV_PLANAR_420       = 2;
    private static int YUV_NV                = 3;
    private static int YUV_NV12             = 4;
    private static int YUV_NV12_MacOS       = 5;
    private static int YUV_NV24             = 6;

    // --- DM video mode constants ---
    private static int DM_VIDEO_MODE_NONE   = 0;
    private static int DM_VIDEO_MODE_DM     = 1;
    private static int DM_VIDEO_MODE_OVERLAY = 2;

    // --- Native library path ---
    private static String libPath = "/examplevendor/lib";

    private static int Mode_OS      = 0;
    private static int Version_OS   = 1;
    private static int Family_OS    = 2;
    private static int Version_Java = 3;
    private static int Vendor_Java  = 4;
    private static int User_Name    = 5;
    private static int User_Home    = 6;
    private static int User_Dir     = 7;

    private char cx;
    private char cy;
    private int cursorWidth;
    private int cursorHeight;

    // --- Skin theme slots / codec-related constants ---
    private static int SKIN_THEME_FULL = 0;
    private static int SKIN_THEME_THIN = 1;
    private static int CODEC_DIVX_300  = 2;
    private static int CODEC_DIVX_400_500 = 3;

    private PlayerPanel viewer;
    private PlaybackPanel panel;

    // --- Auto-play / redraw method constants ---
    private static int INCREASE     = 0;
    private static int NOMAL_SEQUND = 1;
    private static int THUMNAIL_SMALL = 2;

    private static int AUTO_PLAY_NO  = 0;
    private static int AUTO_PLAY_YES = 1;

    public static int seekThroughCache = 0;
    /**
     * Shared by every caller. Hashtable locks each single call, but a check followed by a put
     * still needs outside locking.
     */
    public static Hashtable tableCache = new Hashtable<>();

    private static byte[] byteBUF;
    private static RandomAccessFile miniFile;
    private static int miniReadOffset;

    private ResourceBundle resourceBundle = null;
    private PlayerIcons loader = null;
    private Vector items;
    private JFrame frame = null;

    /* Determines the file path separator character */
    private static String getSeparator() {
        // OSType is 0 for Windows and for every other non-Mac system, so Linux also gets the
        // backslash separator here.
        return OSType == 0 ? "\\" : "/";
    }

    public static void reset() {
    }

    public static void resetMode() {
    }

    public static void resetState() {
    }

    /* Sets the PlayerIcons instance */
    public final void setLoader(PlayerIcons loader) {
        this.loader = loader;
    }

    /* Returns the PlayerIcons instance */
    public final PlayerIcons getLoader() {
        return loader;
    }

    /* Disposes the application window */
    public final void closeWindow() {
        // frame starts null and is only set by setFrame, so calling this first throws
        // NullPointerException.
        frame.dispose();
    }

    /* Loads the ResourceBundle for the current locale (Korean, Japanese, otherwise English) */
    private void loadResourceBundle() {
        // The bundle is chosen once; later calls keep it even if the default locale changes
        // afterwards.
        if (resourceBundle == null) {
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            try {
                // Only the country is checked, not the language, so a Korean-language locale with
                // any other country gets English.
                if (country.equals("KR")) {
                    resourceBundle = ResourceBundle.getBundle("resource_viewer", Locale.KOREA);
                } else if (country.equals("JP")) {
                    resourceBundle = ResourceBundle.getBundle("resource_viewer", Locale.JAPAN);
                } else {
                    resourceBundle = ResourceBundle.getBundle("resource_viewer", Locale.ENGLISH);
                }
            } catch (Exception ex) {
                // if bundle is unavailable, resourceBundle stays null
            }
        }
    }

    /* Returns a localized message string */
    private String getMessage(String key) {
        // If the bundle could not be loaded, resourceBundle is still null and this throws
        // NullPointerException; a key absent from the bundle throws MissingResourceException.
        return resourceBundle.getString(key);
    }

    /* Sets the PlayerPanel instance */
    public final void setViewer(PlayerPanel viewer) {
        this.viewer = viewer;
    }

    /* Returns the PlayerPanel instance */
    public final PlayerPanel getViewer() {
        return viewer;
    }

    /* Sets the PlaybackPanel instance */
    public final void setPanel(PlaybackPanel panel) {
        this.panel = panel;
    }

    /* Returns the PlaybackPanel instance */
    public final PlaybackPanel getPanel() {
        return panel;
    }

    /* Returns the items vector */
    public final Vector getItems() {
        return items;
    }

    /* Sets the items vector */
    public final void setItems(Vector items) {
        this.items = items;
    }

    /* Sets the JFrame instance */
    public final void setFrame(JFrame frame) {
        this.frame = frame;
    }

    /* Returns the JFrame instance */
    public final JFrame getFrame() {
        return frame;
    }

    /* Sets mouse mode global variable */
    private static void setMouseMode(int mode) {
        mouseMode = mode;
    }

    /* Sets OS type global variable */
    private static void setOsType(int os) {
        OSType = os;
    }

    /* Returns OS type global variable */
    private static int getOsType() {
        return OSType;
    }

    /* Private constructor for singleton */
    private AppState() {
    }

    /* Creates the singleton if needed and detects the platform type */
    public static void initPlatform() {
        // Not synchronized; call this from one thread before anything uses getInstance, which
        // returns null until then.
        if (instance == null) {
            instance = new AppState();
        }
        // Same mapping as detectOS: only names starting with Mac give 1, everything else gives 0.
        // Keep the two in step.
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) {
            OSType = 0;
        } else if (osName.startsWith("Mac")) {
            OSType = 1;
        } else {
            OSType = 0;
        }
    }

    /* Returns singleton instance */
    public static AppState getInstance() { return instance; }

    /* Returns the default font for UI rendering, initializing on first call */
    public final Font getFont() {
        // The font is fixed on the first call from the OSType at that moment, so initPlatform must
        // run before the first getFont.
        if (defaultFont == null) {
            if (OSType == 0) {
                // If this family is not installed, AWT substitutes the Dialog logical font.
                defaultFont = new Font("굴림", Font.PLAIN, 12);
            } else {
                defaultFont = new Font("Arial Black", Font.PLAIN, 12);
            }
        }
        return defaultFont;
    }

    /* Detects the OS: 1 for Mac, 0 for Windows and everything else */
    private static void detectOS() {
        // Duplicates the detection in initPlatform but does not create the instance.
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) {
            OSType = 0;
        } else if (osName.startsWith("Mac")) {
            OSType = 1;
        } else {
            OSType = 0;
        }
    }

    /**
     * Stays null until initPlatform runs.
     */
    private static AppState instance = null;
}
