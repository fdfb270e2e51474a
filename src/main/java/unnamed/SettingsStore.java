/*
 * init must run before getInstance is used; values live in a Hashtable between calls, changes from
 * putInt reach storage only on flush, and release drops the instance so getInstance returns null
 * until init runs again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

// Int settings by name, kept in one record: flush writes them, init reads them back.
public final class SettingsStore {
    private static SettingsStore instance;
    private Hashtable values;

    public static void init() {
        instance = new SettingsStore();
        instance.values = new Hashtable();
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // Record 1 holds a count followed by that many name/value pairs, the layout flush
            // writes; an empty store leaves the map empty, so getInt returns its defaults.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int count = in.readInt(); count > 0; count--) {
                    instance.values.put(in.readUTF(), new Integer(in.readInt()));
                }
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public final int getInt(String key, int defaultValue) {
        Integer value = (Integer) this.values.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value.intValue();
    }

    public final void putInt(String key, int value) {
        this.values.put(key, new Integer(value));
    }

    public final void flush() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.values.size());
            for (Enumeration keys = this.values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                // getInt reads the value back from the map; its default of 0 is not reached,
                // because every key came from the map.
                out.writeInt(getInt(key, 0));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // The first flush adds the record, which becomes record 1 in a new store; later
            // flushes overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
