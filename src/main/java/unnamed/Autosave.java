/*
 * Serializes the pending level's four ints and the two sound flags into 18 bytes, keeps them in
 * GameWorld.saveData and stores them as the only record of the "autosave" record store. Whatever
 * reads them back must take the fields in this same order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Autosave {
    /** Writes the pending level and the sound settings to saveData and to record 1 of "autosave". */
    public static final void run() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(GameWorld.pendingLevelIndex);
        out.writeInt(GameWorld.pendingDifficulty);
        out.writeInt(GameWorld.pendingMode);
        out.writeInt(GameWorld.pendingSeed);
        out.writeBoolean(GameWorld.musicEnabled);
        out.writeBoolean(GameWorld.sfxEnabled);
        byte[] data = bytes.toByteArray();
        // Set before the store is opened, so saveData already holds the new bytes even if the
        // record store then fails.
        GameWorld.saveData = data;
        // The store is created on first use. Record ids start at 1, so the first addRecord makes
        // record 1 and later saves overwrite it.
        RecordStore store = RecordStore.openRecordStore("autosave", true);
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }
}
