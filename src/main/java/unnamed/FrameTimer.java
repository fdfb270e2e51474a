package unnamed;

// A timer ticked once a frame: while started, elapsed adds up the frame times.
public final class FrameTimer {
    public int elapsed;
    private boolean running;

    public final void start() {
        this.running = true;
    }

    public final void stop() {
        this.running = false;
    }

    public final void tick() {
        if (this.running) {
            this.elapsed += GameCanvas.frameMillis;
        }
    }
}
