/*
 * Copies the JAD with the release version 1.0.0 changed to 1.1.0 and starts the game from that
 * copy. It then checks that GameCanvas turns on debug mode and puts the new version into its debug
 * label.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DebugLabelTest {
    @Test
    public void aVersionOtherThanTheReleaseShowsTheDebugLabel() throws Exception {
        File jad = File.createTempFile("socd2", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(new File(Phone.JAD).toPath()), "UTF-8");
        Files.write(jad.toPath(), text.replace("MIDlet-Version: 1.0.0", "MIDlet-Version: 1.1.0").getBytes("UTF-8"));
        Phone.start(jad.getPath());
        Phone.waitFor(() -> Boolean.TRUE.equals(Phone.get("GameCanvas", "debugMode")));
        assertEquals("DEBUG: Ver.1.1.0", Phone.get("GameCanvas", "debugText"));
    }
}
