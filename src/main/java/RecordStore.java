import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stores one blob under a name, as the single record of a javax.microedition.rms record store:
 * the setup (NP.SETUP) and the high-score tables.
 */
public final class RecordStore {

    public static boolean exists(String name) {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static InputStream openInput(String name) throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
        try {
            return new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord());
        } finally {
            store.closeRecordStore();
        }
    }

    // Replaces whatever the store held with the stream's bytes.
    public static void write(String name, ByteArrayOutputStream data) throws Exception {
        delete(name);
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
        try {
            byte[] bytes = data.toByteArray();
            store.addRecord(bytes, 0, bytes.length);
        } finally {
            store.closeRecordStore();
        }
    }

    // A missing store is ignored.
    public static void delete(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}
