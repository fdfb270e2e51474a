package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !"SOCD2.MainMidlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
        assertEquals(null, Phone.sound());
    }
}
