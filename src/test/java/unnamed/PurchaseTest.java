/*
 * Drives the purchase prompts from the menu against the billing class, switching it between paid
 * and unpaid. The tests check the prompt's mode, the canvas state and the byte saved in the
 * "buyGame" record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class PurchaseTest {
    /**
     * Both tests share one game run, started once with music off.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMenu(false);
    }

    private static Object mode() throws Exception {
        return Phone.get("PurchasePrompt", "mode");
    }

    private static Object screen() throws Exception {
        return Phone.get(Phone.canvas(), "state");
    }

    /**
     * Reads the first byte of record 1; the tests compare its bits above the low two (>> 2) and
     * its low two bits (& 3) separately.
     */
    private static int bought() throws Exception {
        return RecordStore.openRecordStore("buyGame", false).getRecord(1)[0];
    }

    /**
     * Steps down at most six times until the cursor is on item, then selects it.
     */
    private static void choose(int item) throws Exception {
        for (int i = 0; i < 6 && !Phone.get(Phone.canvas(), "selected").equals(item); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    private static void scrollToEnd() throws Exception {
        // Stops after 30 presses even if the prompt still reports more text.
        for (int i = 0; i < 30 && Boolean.TRUE.equals(Phone.get("PurchasePrompt", "canScrollDown")); i++) {
            Phone.press(Phone.DOWN);
        }
    }

    // Scrolls the text to its end and presses OK, then waits for the given mode.
    private static void send(int result) throws Exception {
        scrollToEnd();
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> mode().equals(result));
    }

    @Test
    public void storyModeTakesTwoMessagesAndFailsUnpaid() throws Exception {
        Phone.call("billing.SmsBilling", "setPaid", false);
        choose(0);
        Phone.waitFor(() -> mode().equals(1));
        Thread.sleep(500);
        // Opening the prompt already sets the upper bits to 1, and FIRE at that point leaves the
        // mode at 1.
        assertEquals(1, bought() >> 2);
        Phone.press(Phone.FIRE);
        assertEquals(1, mode());

        // An unpaid send ends in mode 4 and leaves story mode locked.
        send(4);
        assertEquals(false, Phone.call("PurchasePrompt", "isUnlocked"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> mode().equals(1));
        scrollToEnd();
        // The right soft key backs out of the prompt to the menu without changing the saved byte.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> screen().equals(2));
        assertEquals(1, bought() >> 2);

        Phone.call("billing.SmsBilling", "setPaid", true);
        choose(0);
        Phone.waitFor(() -> mode().equals(1));
        // The first paid message gives mode 1 with low bits 1; the second gives mode 3, low bits 2
        // and the unlock.
        send(1);
        assertEquals(1, bought() & 3);
        send(3);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> screen().equals(2));
        assertEquals(true, Phone.call("PurchasePrompt", "isUnlocked"));
        assertEquals(2, bought() & 3);
        choose(0);
        assertEquals(2, screen());
    }

    @Test
    public void newModeBoughtOnceIsAllowedWithoutAPrompt() throws Exception {
        Phone.call("billing.SmsBilling", "setPaid", true);
        choose(1);
        Phone.waitFor(() -> mode().equals(1));
        send(3);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> screen().equals(2));
        choose(1);
        assertEquals(2, screen());
        assertEquals(0, mode());
    }
}
