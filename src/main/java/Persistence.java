/*
 * Saves and restores the shared settings as one record with a fixed field order: effect volume,
 * music volume, LevelPicker.maxLevel, then a name and score for each high-score slot. load writes
 * the values straight into SoundManager, LevelPicker and HighScores, and save reads them back from
 * there, so the two methods must keep the same order and count. Any exception is logged through
 * AppUtils.logMemory and otherwise dropped.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the sound levels, the unlocked level count and the high-score table in one record of one
 * RMS record store. With no record yet, the defaults stand.
 */
public class Persistence {
    public static final String storeName = "settings";
    public static Persistence instance;

    public Persistence() {
        instance = this;
    }

    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // With an empty store nothing is read, so the values already in memory stay. Record 1
            // is the ID that RMS gives the first record added to a new store.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                SoundManager.instance.sfxVolume = in.readInt();
                SoundManager.instance.musicVolume = in.readInt();
                LevelPicker.maxLevel = in.readInt();
                // Reads as many slots as HighScores.names holds, so that table length must match
                // the one save wrote with.
                for (int i = 0; i < HighScores.names.length; i++) {
                    HighScores.names[i] = in.readUTF();
                    HighScores.scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            AppUtils.logMemory("Persistence load: " + e);
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(SoundManager.instance.sfxVolume);
            out.writeInt(SoundManager.instance.musicVolume);
            out.writeInt(LevelPicker.maxLevel);
            for (int i = 0; i < HighScores.names.length; i++) {
                out.writeUTF(HighScores.names[i]);
                out.writeInt(HighScores.scores[i]);
            }
            byte[] data = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Overwrites record 1 once it exists, so the store keeps a single record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            AppUtils.logMemory("Persistence save: " + e);
        }
    }
}
