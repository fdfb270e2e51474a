/*
 * Four down presses from the top reach the more-games item, and FIRE selects it. The test waits
 * for the emulator's message that the MIDlet asked the device to open the portal URL, then for the
 * game's MIDlet to stop being current.
 */
package unnamed;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MoreGamesTest {
    @Test
    public void moreGamesHandsThePortalToThePhoneAndEnds() throws Exception {
        Vector<String> shown = new Vector<String>();
        Message.addListener((level, title, text, error) -> shown.add(text));
        Phone.toMenu(false);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> shown.contains("MIDlet requests that the device handle the following URL: "
                + "http://portal.example/g/s?aid=g_cp_adver&series=K700C"));
        Phone.waitFor(() -> !"SOCD2.MainMidlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
    }
}
