/*
 * Wraps one MMAPI Player and advances it at most one lifecycle step per call, so realizing,
 * prefetching and starting are spread over several frames. stage records the last step that
 * succeeded: 1 realized, 2 prefetched, 3 started. pending asks for playback, and repeat makes the
 * player restart each time it drops back to PREFETCHED at end of media.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private int stage = 0;
    private VolumeControl volumeControl;
    public Player player;
    public boolean pending;
    public boolean repeat;


    public final void close() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    // Moves the player one step further through realize, prefetch and start.
    public final void advance() {
        switch (this.player.getState()) {
            case Player.UNREALIZED:
                try {
                    this.player.realize();
                    this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
                    this.stage = 1;
                    return;
                } catch (MediaException ex) {
                    return;
                }
            case Player.REALIZED:
                if (this.stage == 1) {
                    try {
                        this.player.prefetch();
                        this.stage = 2;
                        return;
                    } catch (MediaException ex) {
                    }
                }
                break;
            case Player.PREFETCHED:
                if (this.pending) {
                    // A started player returns to PREFETCHED at end of media, so stage 3 here
                    // means a finished play. Going back to 2 makes the next call start it again,
                    // which gives looping with a one-call gap.
                    if (this.stage == 3) {
                        this.stage = 2;
                        return;
                    }
                    if (this.stage == 2) {
                        this.volumeControl.setLevel(SoundManager.volume);
                        try {
                            this.player.start();
                            this.stage = 3;
                            return;
                        } catch (MediaException ex2) {
                            return;
                        }
                    }
                }
                break;
            case Player.STARTED:
                // The volume is reapplied only during the frame in which SoundManager.changed is
                // set.
                if (this.repeat) {
                    if (SoundManager.changed) {
                        this.volumeControl.setLevel(SoundManager.volume);
                        return;
                    }
                    break;
                }
                // A non-repeating player drops pending while it plays, so it is not restarted
                // after it ends.
                this.pending = false;
                return;
            default:
                break;
        }
    }
}
