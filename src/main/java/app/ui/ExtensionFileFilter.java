/*
 * A file chooser filter that accepts directories, plus files whose lower-cased extension is a key
 * in a table. It also builds a description that lists those extensions. Adding an extension, or
 * changing the description or display flag, clears the cached description, so getDescription
 * rebuilds it on its next call.
 */
package app.ui;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

final class ExtensionFileFilter extends FileFilter {
    private Hashtable extensions = null;
    private String description = null;
    private String cachedDescription = null;
    private boolean showExtensions = true;
    private static String defaultDescription;
    private static String defaultExtension;

    public ExtensionFileFilter() {
        this.extensions = new Hashtable();
    }

    private ExtensionFileFilter(String extension) {
        this(extension, null);
    }

    private ExtensionFileFilter(String extension, String description) {
        this();
        if (extension != null) {
            this.addExtension(extension);
        }

    }

    private ExtensionFileFilter(String[] filters) {
        this(filters, null);
    }

    private ExtensionFileFilter(String[] filters, String description) {
        this();

        for (int index = 0; index < filters.length; ++index) {
            this.addExtension(filters[index]);
        }

    }

    @Override
    public final boolean accept(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                return true;
            } else {
                // A file without a usable extension gets null here and is rejected; the
                // short-circuit keeps null from reaching the table lookup.
                return extensionOf(file) != null && this.extensions.get(extensionOf(file)) != null;
            }
        } else {
            return false;
        }
    }

    private static String extensionOf(File file) {
        if (file != null) {
            String fileName = file.getName();
            int dotIndex;
            // The dot may be neither the first nor the last character: ".hidden" and "name." give
            // null, while "Song.MP3" gives "mp3".
            if ((dotIndex = fileName.lastIndexOf('.')) > 0 && dotIndex < fileName.length() - 1) {
                return fileName.substring(dotIndex + 1).toLowerCase();
            }
        }

        return null;
    }

    public final void addExtension(String extension) {
        if (this.extensions == null) {
            this.extensions = new Hashtable(5);
        }

        // The key is lower-cased to match extensionOf. The stored value only marks presence, so
        // adding the same extension twice just overwrites its entry.
        this.extensions.put(extension.toLowerCase(), this);
        this.cachedDescription = null;
    }

    @Override
    public final String getDescription() {
        if (this.cachedDescription == null) {
            if (this.description == null || this.showExtensions) {
                // With no description and the extensions mp3 and wav, this yields "(.mp3, .wav)",
                // in whatever order the hashtable returns its keys. With description "Audio" it
                // yields "Audio (.mp3, .wav)", and an empty table yields "()".
                this.cachedDescription = this.description == null ? "(" : this.description + " (";
                Enumeration keys;
                if ((keys = this.extensions.keys()).hasMoreElements()) {
                    this.cachedDescription = this.cachedDescription + "." + keys.nextElement();

                    while (keys.hasMoreElements()) {
                        this.cachedDescription = this.cachedDescription + ", ." + keys.nextElement();
                    }
                }

                this.cachedDescription = this.cachedDescription + ")";
            } else {
                // Reached only when a description is set and extensions are hidden.
                this.cachedDescription = this.description;
            }
        }

        return this.cachedDescription;
    }

    public final void setDescription(String description) {
        this.description = description;
        this.cachedDescription = null;
    }

    private void setShowExtensions(boolean show) {
        this.showExtensions = show;
        this.cachedDescription = null;
    }

    private boolean isShowExtensions() {
        return this.showExtensions;
    }
}
