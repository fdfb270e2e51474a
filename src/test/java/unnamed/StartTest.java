/*
 * Answers the splash with no music and checks the menu's labels, screen height, music setting and
 * debug flag. It also checks the 3/4 scaling of a line, then wraps the cursor to exit and waits
 * for the MIDlet to end and SoundManager to be cleared.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void splashAnsweredNoOpensTheMenuAndExitEndsTheMidlet() throws Exception {
        Phone.toMenu(false);
        assertArrayEquals(new String[] {"确定", "退出"}, (String[]) Phone.get("GameCanvas", "messages"));
        assertEquals(220, Phone.get(Phone.canvas(), "screenHeight"));
        assertEquals(false, Phone.call(Phone.sound(), "isMusicEnabled"));
        assertEquals(false, Phone.get("GameCanvas", "debugMode"));
        // the drawing helpers scale both ends of a line to 3/4
        Image image = Image.createImage(8, 8);
        // The vertical line at x = 4 is drawn at 4 * 3 / 4 = 3, so pixel (3, 0) turns opaque
        // black.
        Phone.call("ScaledRenderer", "drawScaledLine", image.getGraphics(), 4, 0, 4, 8);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 3, 0, 1, 1);
        assertEquals(0xff000000, pixel[0]);
        // Up from item 0 wraps to item 5, exit.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !"SOCD2.MainMidlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
        assertEquals(null, Phone.sound());
    }
}
