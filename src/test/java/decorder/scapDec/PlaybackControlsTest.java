package decorder.scapDec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Records.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import app.support.AppState;
import app.ui.PlaybackPanel;
import decorder.model.MediaInfo;
import testsupport.Records;

/** Record steps are 500 ms apart; each step paints the whole picture in a colour that encodes its index. */
class PlaybackControlsTest {
    @TempDir
    static Path dir;
    static File normal, mac, fourSeconds, still;
    static PlayerPanel viewer;
    static PlaybackPanel panel;
    static JLabel timeLabel;

    @BeforeAll
    static void writeRecords() throws Exception {
        viewer = Records.viewer();
        panel = AppState.getInstance().getPanel();
        timeLabel = (JLabel) panelField("timeLabel");
        normal = steps("rsfx", 128).write(dir.resolve("normal.rsfx").toFile());
        mac = steps("mac", 128).write(dir.resolve("mac.rsfx").toFile());
        fourSeconds = steps("rsfx", 8).write(dir.resolve("four.rsfx").toFile());
        Records r = new Records();
        r.endTime = r.startTime + 7;
        r.record(0, 150, options(0, 'Z', 16, 1 | 8, 4, 64, 48));
        r.record(5, 151, ZipPlaybackTest.jpeg(64, 48, Color.BLACK));
        r.message(10, fill(0));
        r.message(7000, fill(1));
        still = r.write(dir.resolve("still.rsfx").toFile());
        settle();
    }

    static Records steps(String format, int last) throws Exception {
        Records r = new Records();
        r.formatName = format;
        r.endTime = r.startTime + last / 2;
        r.record(0, 150, options(0, 'Z', 16, 1 | 8, 4, 64, 48));
        r.record(5, 151, ZipPlaybackTest.jpeg(64, 48, Color.BLACK));
        for (int s = 0; s <= last; s++) {
            r.message(s * 500L + 10, fill(s));
            if (s == 60) r.record(s * 500L + 250, 151, ZipPlaybackTest.jpeg(64, 48, Color.GREEN));
        }
        return r;
    }

    static byte[] fill(int step) {
        int v = (step & 0x1F) | (step >> 5) << 11;
        return concat(bytes(0x0D, 0, 1, 0), tile(0, 0, 64, 48), bytes(0xFF, 0xFF), bytes(0x00, 0x0C), bytes(v, v >> 8));
    }

    static int shown() {
        BufferedImage image = viewer.canvas.image;
        if (image.getWidth() < 6) return -1;
        int p = image.getRGB(5, 5);
        return (p >> 19 & 0x1F) << 5 | (p >> 3 & 0x1F);
    }

    static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
        return true;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object panelField(String name) throws Exception {
        return field(PlaybackPanel.class, name).get(panel);
    }

    static String label() {
        return timeLabel.getText();
    }

    /** What the open button does after its file chooser returns the file. */
    static void openInPanel(File f) throws Exception {
        MediaInfo info = viewer.openRecord(f.getAbsolutePath());
        field(PlaybackPanel.class, "fileName").set(panel, f.getName());
        field(PlaybackPanel.class, "mediaInfo").set(panel, info);
        field(PlaybackPanel.class, "durationSeconds").setInt(panel, (int) (info.endTime - info.startTime));
    }

    static void click(String button) throws Exception {
        JComponent source = (JComponent) panelField(button);
        SwingUtilities.invokeAndWait(() -> panel.mouseClicked(
                new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
    }

    /** Waits for the real-time pass (after the decode-ahead pass, which also moves time and picture) to reach 1 s. */
    static void awaitPlaying() throws InterruptedException {
        assertTrue(await(() -> !viewer.isReady() && (viewer.decoder.getPercent() == 100 || AppState.seekThroughCache == 0)
                && viewer.getTime() >= 1000 && viewer.getTime() < 3000, 4000), "playback did not start");
    }

    static void playFrom(File f) throws Exception {
        viewer.openRecord(f.getAbsolutePath());
        viewer.play();
        awaitPlaying();
    }

    @AfterEach
    void stopAll() throws Exception {
        settle();
    }

    static void settle() throws Exception {
        SwingUtilities.invokeAndWait(panel::stopPlayback);
        await(viewer::isReady, 3000);
        Thread player = (Thread) field(PlayerPanel.class, "player").get(viewer);
        if (player != null) player.join(3000);
        viewer.setSpeedRate(1);
    }

    @Test
    void pauseHoldsPictureAndTimeUntilPlayResumes() throws Exception {
        playFrom(normal);
        viewer.pause();
        Thread.sleep(700);
        long time = viewer.getTime();
        int step = shown();
        Thread.sleep(1000);
        assertEquals(time, viewer.getTime());
        assertEquals(step, shown());
        viewer.play();
        Thread.sleep(1300);
        assertTrue(viewer.getTime() >= time + 1000, "time after resume " + viewer.getTime() + ", paused at " + time);
        assertTrue(shown() > step, "step after resume " + shown() + ", paused at " + step);
    }

    @Test
    void stopResetsTimeLabelAndPlayStartsOver() throws Exception {
        openInPanel(normal);
        click("playButton");
        awaitPlaying();
        assertTrue(await(() -> !label().startsWith(" 00:00:00"), 2000), label());
        click("stopButton");
        assertEquals(" 00:00:00 / 00:01:04", label());
        assertTrue(await(viewer::isReady, 1500), "the playback loop did not end");
        assertEquals(" 00:00:00 / 00:01:04", label());
        int stoppedAt = shown();
        click("playButton");
        assertTrue(await(() -> shown() < stoppedAt, 1000), "replay shows step " + shown() + ", stopped at " + stoppedAt);
        assertTrue(shown() <= 1 && viewer.getTime() < 1000, "replay at step " + shown() + ", time " + viewer.getTime());
    }

    @Test
    void timeLabelCountsOneSecondEachSecondWhileThePictureIsStillAndAfterPauseAndPlay() throws Exception {
        openInPanel(still);
        click("playButton");
        assertTrue(await(() -> label().startsWith(" 00:00:01"), 2500), label());
        click("pauseButton");
        click("playButton");
        Thread.sleep(2600);
        int seconds = Integer.parseInt(label().substring(7, 9));
        assertTrue(seconds >= 2 && seconds <= 4, "one ticker from 1 s on for 2.6 s: " + label());
    }

    @Test
    void stopWhileThePictureIsStillEndsThePlaybackLoopAtOnce() throws Exception {
        openInPanel(still);
        click("playButton");
        assertTrue(await(() -> label().startsWith(" 00:00:01"), 2500), label());
        click("stopButton");
        assertTrue(await(viewer::isReady, 500), "the loop waits for the record at 7 s");
    }

    @Test
    void playRightAfterStopStartsOver() throws Exception {
        playFrom(normal);
        Thread.sleep(1000);
        viewer.stop();
        viewer.play();
        assertTrue(await(() -> shown() <= 1 && !viewer.isReady(), 2000), "step " + shown() + ", ready " + viewer.isReady());
    }

    @ParameterizedTest
    @ValueSource(strings = {"rsfx", "mac"})
    void forwardSeekShowsThatTimeAndPlaysOn(String format) throws Exception {
        playFrom(format.equals("mac") ? mac : normal);
        viewer.setTimeOffset(45100);
        assertTrue(await(() -> viewer.getTime() >= 40000, 1500), "seek not applied, time " + viewer.getTime());
        Thread.sleep(100);
        long time = viewer.getTime();
        // the records read at the seek point are shown at once
        int step = shown();
        assertTrue(step >= 90 && step <= 92, "step shown after seeking to 45.1 s: " + step);
        assertTrue(Math.abs(time - 45100) <= 1000, "time after seeking to 45.1 s: " + time);
        Thread.sleep(1000);
        assertTrue(shown() > step && shown() <= step + 3, "step 1.1 s after the seek " + shown());
        assertTrue(viewer.getTime() >= time + 500, "time 1.1 s after the seek " + viewer.getTime());
    }

    @ParameterizedTest
    @ValueSource(strings = {"rsfx", "mac"})
    void seekAmongKeyPicturesOfOtherSizesShowsThatSecondAndPlaysToTheEnd(String format) throws Exception {
        Records r = new Records();
        r.formatName = format;
        r.endTime = r.startTime + 24;
        r.record(1, 150, options(0, 'Z', 16, 1 | 8, 4, 64, 48));
        for (int s = 0; s < 24; s++) {
            // a grey of 10 levels a second, taller each second so that each key picture has another size
            r.record(s * 1000L + 1, 151, ZipPlaybackTest.jpeg(64, 48 + 16 * s, new Color(s * 10, s * 10, s * 10)));
            r.message(s * 1000L + 501, bytes(0x07, 0, 30, 0, 20, 0));
        }
        playFrom(r.write(dir.resolve(format + "-keys.rsfx").toFile()));
        viewer.setTimeOffset(21000);
        assertTrue(await(() -> showsKey(21), 1500), "grey after seeking to 21 s: " + grey());
        assertTrue(await(viewer::isReady, 4000) && showsKey(23), "grey at the end: " + grey());
    }

    @ParameterizedTest
    @ValueSource(strings = {"rsfx", "mac"})
    void seekPastTheEndOfATruncatedRecordEndsPlaybackAtTheStart(String format) throws Exception {
        // the header counts 128 steps (64 s), the file ends after step 50 (25 s)
        File cut = steps(format, 128).write(dir.resolve(format + "-cut.rsfx").toFile());
        long length = steps(format, 50).write(dir.resolve(format + "-part.rsfx").toFile()).length();
        try (RandomAccessFile f = new RandomAccessFile(cut, "rw")) {
            f.setLength(length);
        }
        openInPanel(cut);
        click("playButton");
        assertTrue(await(() -> viewer.getTime() >= 1000, 4000), "playback did not start");
        viewer.setTimeOffset(45100);
        Thread player = (Thread) field(PlayerPanel.class, "player").get(viewer);
        player.join(3000);
        assertTrue(!player.isAlive() && viewer.isReady(), "the playback loop did not end");
        assertEquals(" 00:00:00 / 00:01:04", label());
    }

    @Test
    void macSeekOverAPictureSetupRecordShowsThatTimeAndPlaysOn() throws Exception {
        // a picture set-up record at 35 s, between the last key picture (30 s) and the seek point
        Records r = steps("mac", 70);
        r.endTime = r.startTime + 64;
        r.record(35260, 150, options(0, 'Z', 16, 1 | 8, 4, 64, 48));
        for (int s = 71; s <= 128; s++) r.message(s * 500L + 10, fill(s));
        playFrom(r.write(dir.resolve("mac-setup.rsfx").toFile()));
        viewer.setTimeOffset(45100);
        assertTrue(await(() -> shown() >= 90 && shown() <= 92, 1500), "step shown after seeking to 45.1 s: " + shown());
        assertTrue(await(() -> shown() > 92, 1500), "step 1.5 s after the seek: " + shown());
    }

    static int grey() {
        return viewer.canvas.image.getRGB(5, 5) & 0xFF;
    }

    static boolean showsKey(int second) {
        return Math.abs(grey() - second * 10) <= 2;
    }

    @Test
    void speedButtonCyclesThroughRates() throws Exception {
        openInPanel(normal);
        click("playButton");
        Field rate = field(ReadRSFX.class, "speedRate");
        int x = panel.getWidth() / 2 + 190;
        for (int expected : new int[] {2, 4, 6, 8, 10, 1}) {
            SwingUtilities.invokeAndWait(() -> panel.mouseReleased(
                    new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, 50, 1, false)));
            assertEquals(expected, panelField("speed"));
            assertEquals((long) expected, rate.get(viewer.decoder));
        }
    }

    @Test
    void fourTimesSpeedPlaysFourSecondsInAboutOne() throws Exception {
        viewer.setSpeedRate(4);
        long start = System.currentTimeMillis();
        ZipPlaybackTest.playToEnd(viewer, fourSeconds);
        long took = System.currentTimeMillis() - start;
        assertTrue(viewer.isReady());
        assertEquals(8, shown());
        assertTrue(took >= 700 && took <= 2500, "4 s at 4x took " + took + " ms");
    }

    @Test
    void percentIsZeroAfterOpenAndHundredOnceDecoded() throws Exception {
        viewer.openRecord(normal.getAbsolutePath());
        assertEquals(0, viewer.decoder.getPercent());
        viewer.play();
        assertTrue(await(() -> viewer.decoder.getPercent() == 100, 3000), "percent " + viewer.decoder.getPercent());
        viewer.stop();
        assertTrue(await(viewer::isReady, 1500));
        viewer.openRecord(fourSeconds.getAbsolutePath());
        assertEquals(0, viewer.decoder.getPercent());
    }
}
