/*
 * Loads sound clips from packed resource files in small steps, so each call does bounded work.
 * initialize() creates the single instance and reads the offset table at the head of each of the
 * three pak files. requestLoad() marks entries and restarts loading, then advance() is called
 * again and again: it frees marked entries, reads each file whole in turn and copies requested
 * sound entries out. createPlayer() builds a media player from a loaded entry. Entry states are 0
 * absent, 1 requested, 2 loaded and 3 to be freed; the image and data tables have no entries, so
 * only sounds are extracted.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ResourceLoader {
    /**
     * Null before initialize() and after release().
     */
    private static ResourceLoader instance;
    /**
     * The whole contents of the one pak file being read, kept between stages of advance() and
     * dropped before the next file.
     */
    private byte[] fileData;
    private Image[] images;
    private byte[][] dataEntries;
    private byte[][] soundEntries;
    private int[] imageState;
    private int[] dataState;
    private int[] soundState;
    /**
     * Each offset table has one more slot than there are entries, so entry i spans offsets[i] to
     * offsets[i + 1]; 12 sounds need 13 offsets.
     */
    private int[] imageOffsets;
    private int[] dataOffsets;
    private int[] soundOffsets;
    /**
     * 0 means idle; 1 to 5 are the steps of advance().
     */
    private int loadStage;
    private int imageCursor;
    private int dataCursor;
    private int soundCursor;

    /**
     * Does nothing if an instance already exists. The first int of a table is taken as is, and
     * each later int is added to the previous offset. Example: ints 52, 100 and 40 give offsets
     * 52, 152 and 192, so entry 0 is bytes 52 to 151 of the file. On an I/O error the remaining
     * offsets stay 0.
     */
    public static void initialize() {
        if (ResourceLoader.instance == null) {
            ResourceLoader.instance = new ResourceLoader();
            final ResourceLoader loader = ResourceLoader.instance;
            loader.images = new Image[0];
            loader.dataEntries = new byte[0][];
            loader.soundEntries = new byte[12][];
            loader.imageState = new int[0];
            loader.dataState = new int[0];
            loader.soundState = new int[12];
            loader.imageOffsets = new int[1];
            loader.dataOffsets = new int[1];
            loader.soundOffsets = new int[13];
            for (int i = 0; i < 12; ++i) {
                loader.soundState[i] = 0;
            }
            try {
                final DataInputStream stream = openResource("/image.pak");
                for (int i = 0; i < loader.imageOffsets.length; ++i) {
                    if (i != 0) {
                        loader.imageOffsets[i] = loader.imageOffsets[i - 1] + stream.readInt();
                    }
                    else {
                        loader.imageOffsets[i] = stream.readInt();
                    }
                }
                stream.close();
                final DataInputStream stream2 = openResource("/data.pak");
                for (int i = 0; i < loader.dataOffsets.length; ++i) {
                    if (i != 0) {
                        loader.dataOffsets[i] = loader.dataOffsets[i - 1] + stream2.readInt();
                    }
                    else {
                        loader.dataOffsets[i] = stream2.readInt();
                    }
                }
                stream2.close();
                final DataInputStream stream3 = openResource("/sound.pak");
                for (int i = 0; i < loader.soundOffsets.length; ++i) {
                    if (i != 0) {
                        loader.soundOffsets[i] = loader.soundOffsets[i - 1] + stream3.readInt();
                    }
                    else {
                        loader.soundOffsets[i] = stream3.readInt();
                    }
                }
                stream3.close();
            }
            catch (final IOException ex) {
                ex.printStackTrace();
            }
            loader.imageCursor = 0;
            loader.dataCursor = 0;
            loader.soundCursor = 0;
            loader.loadStage = 0;
        }
    }

    public static ResourceLoader getInstance() {
        return ResourceLoader.instance;
    }

    /**
     * Drops the instance and its tables; initialize() must run again before getInstance() returns
     * anything.
     */
    public static void release() {
        if (ResourceLoader.instance != null) {
            final ResourceLoader loader = ResourceLoader.instance;
            loader.dataEntries = null;
            for (int i = 0; i < 12; ++i) {
                loader.soundEntries[i] = null;
            }
            loader.soundEntries = null;
            loader.imageState = null;
            loader.dataState = null;
            loader.soundState = null;
            loader.imageOffsets = null;
            loader.dataOffsets = null;
            loader.soundOffsets = null;
            ResourceLoader.instance = null;
        }
    }

    /**
     * Performs one stage per call and returns 1 only on the call that finishes. After
     * requestLoad() the caller needs 16 calls: one each for stages 1, 2 and 3, twelve for the
     * sounds and one for stage 5.
     */
    public final int advance() {
        switch (this.loadStage) {
            case 0: {
                return 0;
            }
            case 1: {
                // Entries marked 3 are freed before any file is read, so their memory is available
                // for the buffer.
                for (int i = 0; i < this.imageState.length; ++i) {
                    if (this.imageState[i] == 3) {
                        this.images[i] = null;
                        this.imageState[i] = 0;
                    }
                }
                for (int i = 0; i < this.soundState.length; ++i) {
                    if (this.soundState[i] == 3) {
                        this.soundEntries[i] = null;
                        this.soundState[i] = 0;
                    }
                }
                for (int i = 0; i < this.dataState.length; ++i) {
                    if (this.dataState[i] == 3) {
                        this.dataEntries[i] = null;
                        this.dataState[i] = 0;
                    }
                }
                this.imageCursor = 0;
                this.dataCursor = 0;
                this.soundCursor = 0;
                this.loadStage = 2;
                System.gc();
                this.readFile("/image.pak");
                return 0;
            }
            case 2: {
                // Each file replaces the previous one in fileData; clearing and collecting first
                // keeps only one file in memory.
                this.clearBuffer();
                this.readFile("/data.pak");
                this.loadStage = 3;
                return 0;
            }
            case 3: {
                this.clearBuffer();
                this.readFile("/sound.pak");
                this.loadStage = 4;
                return 0;
            }
            case 4: {
                // Only requested entries are copied, one sound per call; an already loaded entry
                // is left as it is.
                if (this.soundState[this.soundCursor] == 1) {
                    final int index = this.soundCursor;
                    final int offset = this.soundOffsets[index];
                    final int n = this.soundOffsets[index + 1] - this.soundOffsets[index];
                    final byte[] dst = new byte[n];
                    // Offsets count from the start of the whole file, table included, so they
                    // index fileData directly.
                    System.arraycopy(this.fileData, offset, dst, 0, n);
                    this.soundEntries[index] = dst;
                    this.soundState[index] = 2;
                }
                ++this.soundCursor;
                if (this.soundCursor == 12) {
                    this.clearBuffer();
                    this.loadStage = 5;
                    return 0;
                }
                return 0;
            }
            case 5: {
                // Back to idle, so further calls return 0 until the next requestLoad().
                this.loadStage = 0;
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Needs the entry loaded by advance(). Reading the first byte consumes it, so the player gets
     * the rest of the entry; an unknown first byte keeps MIDI. It returns null if the player
     * cannot be created.
     */
    public final Player createPlayer(final int index) {
        final ByteArrayInputStream stream = new ByteArrayInputStream(this.soundEntries[index]);
        String type = "audio/midi";
        Player player = null;
        // the first byte of each entry selects the media type
        switch (stream.read()) {
            case 0: {
                type = "audio/midi";
                break;
            }
            case 1: {
                type = "audio/x-wav";
                break;
            }
            case 2: {
                type = "audio/amr";
                break;
            }
        }
        try {
            player = Manager.createPlayer(stream, type);
            stream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (MediaException ex2) {
            ex2.printStackTrace();
        }
        return player;
    }

    private static DataInputStream openResource(final String path) {
        // A leading '/' makes the path absolute among the application's resources.
        return new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
    }

    /**
     * Reads the resource in 1024-byte chunks into one array; on an I/O error fileData is left as
     * it was.
     */
    private void readFile(final String path) {
        final DataInputStream stream = openResource(path);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] chunk = new byte[1024];
            for (int n; (n = stream.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            this.fileData = out.toByteArray();
            stream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void clearBuffer() {
        this.fileData = null;
        System.gc();
    }

    /**
     * An entry marked 3 is kept as loaded, and an entry that is not yet loaded becomes requested.
     * The stage is set to 1 even for an index outside 0 to 11, so every call restarts loading from
     * the beginning.
     */
    public final void requestLoad(final int n) {
        if (n >= 0 && n < 12) {
            if (this.soundState[n] == 3) {
                this.soundState[n] = 2;
            }
            else if (this.soundState[n] != 2) {
                this.soundState[n] = 1;
            }
        }
        this.loadStage = 1;
    }
}
