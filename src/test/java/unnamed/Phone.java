/*
 * Starts the game in a headless emulator and sends key presses through the display access. It
 * reaches into game classes by reflection through the MIDlet's own class loader. start must run
 * first, because type, and the get and call methods that take a class name as a string, use the
 * loader it saves. waitFor polls until a condition holds or fails the test.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in MicroEmulator with no window, presses its keys and reads its classes.
final class Phone {
    /**
     * Keypad keys are sent as their digit characters, and the two soft keys as -6 and -7.
     */
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final String JAD = "target/socd2.jad";
    private static ClassLoader game;

    static void start(String jad) throws Exception {
        Headless.main(new String[] {"--appclasspath", "target/classes", "SOCD2.MainMidlet", "--propertiesjad", jad});
        // Game classes are loaded by the emulator's loader, so lookups by name must go through it
        // to see the running game's static state.
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    // Starts the game and answers the sound question with 是 (music) or 否.
    static void toMenu(boolean music) throws Exception {
        start(JAD);
        waitFor(() -> get("SplashScreen", "state").equals(2));
        press(music ? SOFT_LEFT : SOFT_RIGHT);
        // The canvas reaching state 2 means loading is done and the menu is up.
        waitFor(() -> get(canvas(), "state").equals(2));
    }

    static Object canvas() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * Holds the key for 250 ms and then waits 150 ms, leaving time for the game's per-frame update
     * to see the press before the next one.
     */
    static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(250);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, then checks once more so that a timeout
     * fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    static Class<?> type(String name) throws Exception {
        // A bare name gets the game's package prefix, so "SoundManager" becomes
        // unnamed.SoundManager, while a dotted name such as billing.SmsBilling is used as is.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, game);
    }

    // A field of an object, or a static one of the game's class named by a string.
    static Object get(Object owner, String name) throws Exception {
        // Walks up through the superclasses, so a field declared in GameCanvas, such as
        // screenHeight, is found on a MainCanvas instance.
        for (Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass(); ; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field.get(owner instanceof String ? null : owner);
                }
            }
        }
    }

    static Object call(Object owner, String name, Object... args) throws Exception {
        // Looks only at methods declared on that exact class and takes the first one whose name
        // and argument count match.
        for (Method method : (owner instanceof String ? type((String) owner) : owner.getClass()).getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(owner instanceof String ? null : owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object sound() throws Exception {
        return call("SoundManager", "getInstance");
    }
}
