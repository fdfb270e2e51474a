/*
 * Checks that music starts and repeats, and that the player in slot 0 is released on pause and
 * restarted on resume. It also checks that the sound row switches music off and saves the setting,
 * and that the side keys save volume changes in steps of 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundTest {
    private static Object music() throws Exception {
        return ((Object[]) Phone.get(Phone.sound(), "players"))[0];
    }

    /**
     * Returns null while there is no music player; otherwise it returns the MMAPI player state,
     * where 400 is STARTED.
     */
    private static Object musicState() throws Exception {
        Object player = music() == null ? null : Phone.get(music(), "player");
        return player == null ? null : Phone.call(player, "getState");
    }

    private static int saved(String key) throws Exception {
        // Calls init before getInstance so that the values are read back from storage, with -1
        // when a key is missing.
        Phone.call("SettingsStore", "init");
        return (Integer) Phone.call(Phone.call("SettingsStore", "getInstance"), "getInt", key, -1);
    }

    @Test
    public void musicPlaysPausesAndIsSwitchedFromTheSoundItem() throws Exception {
        Phone.toMenu(true);
        Phone.waitFor(() -> Integer.valueOf(400).equals(musicState()));
        assertEquals(true, Phone.get(music(), "repeat"));

        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull(music());
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor(() -> Integer.valueOf(400).equals(musicState()));

        // Three down presses reach the sound row, and the effect player's stage is 0 there.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(0, Phone.get(((Object[]) Phone.get(Phone.sound(), "players"))[1], "stage"));
        Phone.press(Phone.FIRE);
        assertNull(music());
        assertEquals(0, saved("BF"));

        // From the saved start volume, one right press gives 76 and two left presses give 56.
        Phone.press(Phone.RIGHT);
        assertEquals(76, saved("SV"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(56, saved("SV"));
    }
}
