/*
 * Runs the game loop on its own thread and draws each frame on a MIDP canvas. run() starts the
 * shared services and calls initGame once. Each pass then waits out the frame time, snapshots the
 * key bitmask that keyPressed and keyReleased build on the event thread, advances sound, calls
 * updateGame and blocks until paint has drawn the frame. paint draws renderGame's output first,
 * then the two corner messages and the debug label on top. requestExit ends the loop, after which
 * the services are released in reverse order and the MIDlet is destroyed.
 */
package unnamed;

import SOCD2.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable {
    /**
     * Bitmask built by the key callbacks: 1 up, 2 left, 4 down, 8 right, 16 fire or 5, 32 and 64
     * for raw codes -6 and -7, 128 star. Several bits can be set at once.
     */
    protected static int keys = 0;
    private static boolean debugMode = false;
    private static String debugText;
    /**
     * Holds only the bits that went from up to down since the previous frame, as computed in
     * run().
     */
    public static int pressedKeys = 0;
    /**
     * Per-frame copy of keys, so every check within one frame sees the same state even if keys
     * change on the event thread.
     */
    public static int currentKeys = 0;
    protected static int previousKeys = 0;
    /**
     * Drawn at the bottom-left and bottom-right corners; null entries are skipped.
     */
    public static String[] messages = new String[2];
    private static Image[] images = new Image[2];
    private static int messageTick;
    /**
     * When true, paint fills the screen with black before rendering. setMessages sets it, and
     * nothing here clears it.
     */
    public static boolean clearScreen = true;
    /**
     * Read at construction, then read again when run() starts.
     */
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    private long now;
    private long lastTime;
    public static int frameMillis;
    /**
     * Minimum frame length in milliseconds enforced by waitFrame; frameMillis receives the
     * measured length of the last frame.
     */
    public static int targetFrameMillis = 100;
    /**
     * Set before repaint and cleared at the end of paint; repaintAndWait spins until it is
     * cleared.
     */
    private boolean repaintPending = false;
    private boolean exiting;

    public abstract void initGame();

    public abstract void updateGame();

    public abstract void renderGame(Graphics graphics);

    /**
     * Tests against the per-frame snapshot. With a combined mask such as 1|2 the result is true if
     * any one of the bits is set.
     */
    public static boolean isHeld(int mask) {
        if ((currentKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isPressed(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Digit and raw codes are matched first; any other code falls back to its game action, so the
     * arrow keys and 2/4/6/8 set the same bits.
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                keys |= 64;
                return;
            case -6:
                keys |= 32;
                return;
            case KEY_STAR:
                keys |= 128;
                return;
            case KEY_NUM2:
                keys |= 1;
                return;
            case KEY_NUM4:
                keys |= 2;
                return;
            case KEY_NUM5:
                keys |= 16;
                return;
            case KEY_NUM6:
                keys |= 8;
                return;
            case KEY_NUM8:
                keys |= 4;
                return;
            default:
                int gameAction = getGameAction(keyCode);
                switch (gameAction) {
                    case UP:
                        keys |= 1;
                        return;
                    case LEFT:
                        keys |= 2;
                        return;
                    case RIGHT:
                        keys |= 8;
                        break;
                    case DOWN:
                        keys |= 4;
                        return;
                    case FIRE:
                        keys |= 16;
                        return;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Clears the bits that keyPressed sets for the same code, so a key stays held until its
     * release arrives.
     */
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case -7:
                keys &= ~64;
                return;
            case -6:
                keys &= ~32;
                return;
            case KEY_STAR:
                keys &= ~128;
                break;
            case KEY_NUM2:
                keys &= ~1;
                return;
            case KEY_NUM4:
                keys &= ~2;
                return;
            case KEY_NUM5:
                keys &= ~16;
                return;
            case KEY_NUM6:
                keys &= ~8;
                return;
            case KEY_NUM8:
                keys &= ~4;
                return;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                keys &= ~1;
                return;
            case LEFT:
                keys &= ~2;
                return;
            case RIGHT:
                keys &= ~8;
                break;
            case DOWN:
                keys &= ~4;
                return;
            case FIRE:
                keys &= ~16;
                return;
            default:
                break;
        }
    }

    /**
     * Also forces a black clear on later paints so the old text does not remain.
     */
    public static void setMessages(String msg1, String msg2) {
        messages[0] = msg1;
        messages[1] = msg2;
        messageTick = 0;
        clearScreen = true;
    }

    public final void requestExit() {
        this.exiting = true;
    }

    /**
     * Clearing repaintPending as the last step lets the game thread continue only after the whole
     * frame, overlays included, is drawn.
     */
    public void paint(Graphics graphics) {
        if (clearScreen) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        // After requestExit the subclass renderer is skipped, but the messages and debug label are
        // still drawn.
        if (!this.exiting) {
            renderGame(graphics);
        }
        if (ScaledRenderer.getInstance() != null) {
            graphics.setFont(ScaledRenderer.getInstance().getFont());
        }
        graphics.setColor(16777215);
        if (messages[0] != null) {
            graphics.drawString(messages[0], 1, this.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (messages[1] != null) {
            graphics.drawString(messages[1], this.screenWidth - 1, this.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (debugMode) {
            graphics.setColor(255, 0, 0);
            graphics.drawString(debugText, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        this.repaintPending = false;
    }

    public void run() {
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.now = System.currentTimeMillis();
        this.lastTime = System.currentTimeMillis();
        // SoundManager.init reads the SettingsStore and ResourceLoader instances, so those two
        // must start before it.
        SettingsStore.init();
        ResourceLoader.initialize();
        ScaledRenderer.init();
        SoundManager.init();
        initGame();
        // Any version other than the release one shows a debug label.
        if (!(debugText = MainMidlet.midlet.getAppProperty("MIDlet-Version")).equals("1.0.0") && !debugText.equals("1.0")) {
            debugMode = true;
            debugText = "DEBUG: Ver." + debugText;
        } else {
            debugMode = false;
        }
        while (!this.exiting) {
            try {
                waitFrame();
                // Example: previous 1 (up held), current 3 (up and left) gives pressed 3 & ~1 = 2,
                // so only left counts as newly pressed.
                currentKeys = keys;
                pressedKeys = currentKeys & (~previousKeys);
                previousKeys = currentKeys;
                SoundManager.getInstance().update();
                updateGame();
                repaintAndWait();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Shutdown runs in reverse order of startup, so SoundManager closes its players while its
        // settings and loader still exist.
        SoundManager.release();
        ScaledRenderer.release();
        ResourceLoader.release();
        SettingsStore.release();
        MainMidlet.midlet.destroyApp(true);
    }

    /**
     * Sleeps in 1 ms steps until targetFrameMillis have passed since the last frame; a late frame
     * still sleeps 1 ms so other threads can run. Example: lastTime 1000 returns near 1100 with
     * frameMillis 100, while a call at 1250 gives frameMillis 250.
     */
    private void waitFrame() {
        this.now = System.currentTimeMillis();
        if (this.now - this.lastTime < targetFrameMillis) {
            while (this.now - this.lastTime < targetFrameMillis) {
                this.now = System.currentTimeMillis();
                try {
                    Thread.sleep(1L);
                } catch (Exception ex) {
                }
            }
        } else {
            try {
                Thread.sleep(1L);
            } catch (Exception ex2) {
            }
        }
        frameMillis = (int) (this.now - this.lastTime);
        this.lastTime = this.now;
    }

    /**
     * Blocks the game thread, yielding, until paint has run for this frame, so updateGame never
     * changes state while a frame is being drawn.
     */
    private void repaintAndWait() {
        this.repaintPending = true;
        repaint();
        while (this.repaintPending) {
            Thread.yield();
        }
        serviceRepaints();
    }
}
