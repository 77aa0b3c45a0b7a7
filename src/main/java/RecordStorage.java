/*
 * Saves and loads one byte array per named RMS store, opening the store on each call and closing
 * it in finally even when a read or write throws.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one byte array per record store name, as the store's record 1.
 */
public final class RecordStorage {
	public static boolean exists(String name) {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when no store exists, which counts as not found.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static byte[] read(String name) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			return store.getNumRecords() > 0 ? store.getRecord(1) : null;
		} finally {
			store.closeRecordStore();
		}
	}

	public static void write(byte[] data, String name) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// A fresh store's first added record gets ID 1, which later writes overwrite.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}
}
