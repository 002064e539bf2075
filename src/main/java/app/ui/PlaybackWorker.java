/*
 * A thread that, once started, runs the owning PlaybackPanel's playback loop on itself.
 */
package app.ui;

final class PlaybackWorker extends Thread {
    private PlaybackPanel owner;

    PlaybackWorker(PlaybackPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.runPlaybackLoop();
    }
}
