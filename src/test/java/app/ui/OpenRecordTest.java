package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.support.AppState;
import decorder.model.MediaInfo;
import testsupport.Records;

class OpenRecordTest {
    @TempDir
    Path dir;

    private File record(String formatName) throws Exception {
        Records r = new Records();
        r.formatName = formatName;
        r.record(0, 150, Records.options(0, 'Z', 16, 1, 0, 64, 48));
        r.message(100, Records.bytes(0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        return r.write(dir.resolve("meeting.rsfx").toFile());
    }

    @Test
    void openRecordReadsTheFileHeader() throws Exception {
        File f = record("rsfx 2.0");
        MediaInfo info = Records.viewer().openRecord(f.getAbsolutePath());
        assertEquals("rsfx 2.0", info.formatName);
        assertEquals(1700000000L, info.startTime);
        assertEquals(1700000060L, info.endTime);
        assertEquals(2, info.totalFrames);
        assertEquals(f.length(), info.fileSize);
        assertEquals(4, info.version.revision);
        assertEquals("VIEWER-PC", info.viewer.pcName);
        assertEquals("10.0.0.2", info.client.ip);
        assertEquals(1, AppState.seekThroughCache, "records seek through cached blocks");
        Records.viewer().openRecord(record("mac rsfx").getAbsolutePath());
        assertEquals(0, AppState.seekThroughCache, "\"mac\" records seek by rescanning");
    }

    @Test
    void openRecordOfAMissingFileGivesNoHeader() throws Exception {
        Records.viewer().openRecord(record("rsfx").getAbsolutePath());
        assertNull(Records.viewer().openRecord(dir.resolve("missing.rsfx").toString()));
    }

    @Test
    void infoDialogShowsTheHeader() throws Exception {
        MediaInfo info = Records.viewer().openRecord(record("rsfx").getAbsolutePath());
        FileInfoDialog dialog = new FileInfoDialog((PlaybackPanel) AppState.getInstance().getPanel());
        dialog.showDetails("meeting.rsfx", info);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
        assertEquals(java.util.Set.of("meeting.rsfx", ": 1.2.3.4", ": " + Math.round(info.fileSize / 1000L) + " KB",
                ": " + format.format(new Date(1700000000000L)), ": " + format.format(new Date(1700000060000L)),
                ": 00:01:00", ": VIEWER-PC", ": CLIENT-PC", ": 10.0.0.1", ": 10.0.0.2",
                ": {0A1B2C3D-0000-1111-2222-333344445555}"),
                Records.labels(dialog.getContentPane()).stream()
                        .filter(t -> t.startsWith(":") || t.endsWith(".rsfx")).collect(java.util.stream.Collectors.toSet()));
        javax.swing.SwingUtilities.invokeLater(() -> dialog.showAt(0, 0));
        for (int i = 0; i < 100 && !dialog.isVisible(); i++) Thread.sleep(20);
        java.awt.Component close = javax.swing.SwingUtilities.getDeepestComponentAt(dialog.getContentPane(), 400, 20);
        javax.swing.SwingUtilities.invokeAndWait(() -> close.dispatchEvent(
                new java.awt.event.MouseEvent(close, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        assertFalse(dialog.isVisible(), "its close button closes it");
    }
}
