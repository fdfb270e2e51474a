/*
 * With music off, a cursor move plays an effect in players[1]. After slot 2 is activated, a second
 * move reuses the same player. The slot tables then hold ids 1 and 2, and the order list ends with
 * slot 1 as the most recently used.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EffectsTest {
    @Test
    public void effectsPlayWithMusicOffAndTakeTheLeastRecentlyUsedSlot() throws Exception {
        Phone.toMenu(false);
        Object sound = Phone.sound();
        Object[] players = (Object[]) Phone.get(sound, "players");
        Phone.press(Phone.DOWN);
        Object effect = players[1];
        Phone.waitFor(() -> Integer.valueOf(3).equals(Phone.get(effect, "stage")));

        Phone.call(sound, "activateSlot", 2, false);
        Phone.press(Phone.DOWN);
        assertSame(effect, players[1]);
        assertArrayEquals(new int[] {-1, 1, 2, -1, -1, -1, -1, -1, -1, -1}, (int[]) Phone.get(sound, "slotIds"));
        assertArrayEquals(new int[] {3, 4, 5, 6, 7, 8, 9, 2, 1}, (int[]) Phone.get(sound, "slotOrder"));
    }
}
