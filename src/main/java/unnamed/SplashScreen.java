/*
 * Runs the startup sequence as a small state machine, stepped by update once per frame and drawn
 * by paint in the same state. It allocates the splash images, loads one per call, shows them for
 * 4000 ms, frees them and then waits on the sound prompt. Timing uses wall-clock deltas clamped to
 * 100 ms. pressYes and pressNo set flags that only the next update consumes, and requestAd enables
 * openAd.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen {
    private static boolean adRequested;
    private static boolean yesPressed;
    private static boolean noPressed;
    private static boolean ready;
    private static int[] frameOrder;
    private static Image[] frames;
    private static String[] framePaths;
    private static int loadIndex;
    private static int elapsed;
    /**
     * 0 allocate, 1 loading, 4 showing images, 2 sound prompt, 6 finished, 5 text screen waiting
     * for yes.
     */
    private static int state;
    private static long lastTick;
    private static long now;
    private static long delta;

    static {
        adRequested = false;
        ready = false;
        frameOrder = new int[] {0, 1};
        framePaths = new String[] {"/standard/sp.png", "/standard/cp.png"};
        state = 0;
    }

    public static void pressYes() {
        yesPressed = true;
    }

    public static void pressNo() {
        noPressed = true;
    }

    /**
     * Returns 0 normally, 1 or 2 when the prompt is answered yes or no, 3 on every call after
     * that, and 4 when yes is pressed in state 5, which also restarts the sequence.
     */
    public static int update() {
        now = System.currentTimeMillis();
        delta = now - lastTick;
        // The clamp keeps a stall, or the first call with lastTick still 0, from skipping the
        // splash: elapsed grows by at most 100 per call.
        if (delta > 100) {
            delta = 100;
        }
        int result = 0;
        switch (state) {
            case 0:
                frames = new Image[framePaths.length];
                loadIndex = 0;
                state = 1;
                elapsed = 0;
                break;
            case 1:
                // Loads one image per call.
                if (loadIndex < frames.length) {
                    try {
                        frames[loadIndex] = Image.createImage(framePaths[loadIndex]);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    loadIndex++;
                    break;
                } else {
                    state = 4;
                    break;
                }
            case 2:
                if (yesPressed) {
                    state = 6;
                    result = 1;
                    break;
                } else if (noPressed) {
                    state = 6;
                    result = 2;
                    break;
                }
                break;
            case 4:
                elapsed = (int) (elapsed + delta);
                // After 4000 ms the images are dropped so they can be collected before the prompt
                // is shown.
                if (elapsed > 4000) {
                    for (int idx = 0; idx < frames.length; idx++) {
                        frames[idx] = null;
                    }
                    frames = null;
                    state = 2;
                    break;
                }
                break;
            case 5:
                if (yesPressed) {
                    state = 0;
                    result = 4;
                    break;
                }
                break;
            case 6:
                // Returns before lastTick and the key flags are updated, so state 6 stays final.
                return 3;
        }
        lastTick = now;
        // Presses are cleared on every call, so a press counts only if the next update is in a
        // state that reads it.
        yesPressed = false;
        noPressed = false;
        return result;
    }

    /**
     * Always fills white first; states 0, 1 and 3 show nothing more.
     */
    public static void paint(Graphics g, int width, int height) {
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        switch (state) {
            case 0:
                return;
            case 1:
            case 3:
            default:
                return;
            case 2:
                g.setColor(0);
                g.drawString("是", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("否", width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(0);
                g.drawString("开启声音?", width / 2, (height / 2) + 20, Graphics.TOP | Graphics.HCENTER);
                int cx = width >> 1;
                int cy = height >> 1;
                g.setColor(5263440);
                // Layers a 66-pixel border, a 64-pixel white card and a 60-pixel inner square, all
                // rounded, centred horizontally and placed above the prompt text.
                g.fillRoundRect((cx - 32) - 1, (cy - 48) - 1, 66, 66, 16, 16);
                g.setColor(16777215);
                g.fillRoundRect(cx - 32, cy - 48, 64, 64, 16, 16);
                g.setColor(22708);
                g.fillRoundRect((cx - 32) + 2, (cy - 48) + 2, 60, 60, 16, 16);
                // Music note shadow, shifted down.
                g.setColor(5263440);
                g.fillArc((cx - 32) + 12, ((cy - 48) + 36) + 2, 16, 16, 0, 360);
                g.fillArc((cx - 32) + 36, ((cy - 48) + 32) + 2, 16, 16, 0, 360);
                g.drawLine(cx - 32 + 12 + 8, (cy - 48) + 36 + 2 + 8, cx - 32 + 12 + 16, (cy - 48) + 36 + 2 + 8);
                g.drawLine((cx - 32) + 36 + 8, ((cy - 48) + 32) + 2 + 8, (cx - 32) + 36 + 16, (cy - 48) + 32 + 2 + 8);
                g.fillRect(cx - 32 + 24, (cy - 48) + 12 + 2, 4, 34);
                g.fillRect(cx - 32 + 24, (cy - 48) + 12 + 2, 24, 4);
                g.fillRect(cx - 32 + 48, (cy - 48) + 12 + 2, 4, 26);
                // Music note, shifted left.
                g.setColor(16777215);
                g.fillArc((cx - 32) - 2 + 12, (cy - 48) + 36, 16, 16, 0, 360);
                g.fillArc((cx - 32) - 2 + 36, (cy - 48) + 32, 16, 16, 0, 360);
                g.fillRect(cx - 32 - 2 + 24, (cy - 48) + 12, 4, 34);
                g.fillRect(cx - 32 - 2 + 24, (cy - 48) + 12, 24, 4);
                g.fillRect(cx - 32 - 2 + 48, (cy - 48) + 12, 4, 26);
                return;
            case 4:
                if (elapsed < 4000) {
                    if (elapsed / 2000 == 0) {
                        g.setColor(255, 147, 0);
                        g.fillRect(0, 0, width, height);
                    }
                    // elapsed / 2000 selects the frame: 2500 gives index 1. The first 2000 ms also
                    // get an orange background, and the elapsed < 4000 check keeps the index
                    // within frameOrder's two entries.
                    g.drawImage(frames[frameOrder[elapsed / 2000]], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                return;
            case 5:
                g.setColor(0);
                g.drawString("请用手机玩游戏", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
                return;
        }
    }

    /**
     * Opens the fixed portal address through platformRequest only after requestAd has been called;
     * failures are printed.
     */
    public static void openAd(MIDlet midlet) {
        if (adRequested) {
            try {
                midlet.platformRequest("http://portal.example/g/s?aid=g_cp_adver&series=K700C");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void requestAd() {
        adRequested = true;
    }
}
