/*
 * Persists values in MIDP record stores, one store per name. Strings are written with writeUTF to
 * record 1, and int arrays are written as consecutive writeInt values at a record id the caller
 * gives. Every method opens its store with create set, so reading a name that was never saved
 * creates an empty store. Each method catches its own errors, so callers see only a default return
 * value.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveData {

    public int saveResult = 0x00;

    public SaveData() {
    }

    /**
     * Appends when the store holds fewer than index records, otherwise overwrites record index. An
     * appended record takes the store's next id, which equals index only when index is one more
     * than the count; on a new store, index 1 is written to record 1.
     */
    public void saveIntArray(int data[], String name, int index) {
        try {
            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;
            byte[] bArray = null;
            RecordStore rs = RecordStore.openRecordStore(name, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            for (int i = 0; i < data.length; i++) {
                dos.writeInt(data[i]);
                System.out.println(data[i] + "save");
            }
            bArray = baos.toByteArray();
            if (rs.getNumRecords() < index) {
                rs.addRecord(bArray, 0, bArray.length);
                System.out.println("1");
            } else {
                rs.setRecord(index, bArray, 0, bArray.length);
                System.out.println("2");
            }
            rs.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
        }
    }

    /**
     * A missing record makes getRecordSize throw, so the result stays false, and a zero-length
     * record also gives false. If opening fails, rs is null and the failed close is caught.
     */
    public boolean hasRecord(String name, int index) {
        RecordStore rs = null;
        boolean result = false;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getRecordSize(index) == 0) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
        }
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * data only sets how many ints are read. Returns null for an empty store. If reading stops
     * early, the rest of the array stays 0, so a two-int record read with length 3 gives {a, b,
     * 0}.
     */
    public int[] loadIntArray(int data[], String name, int index) {
        int out[] = new int[data.length];
        try {
            RecordStore rs = null;
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return null;
            }
            bais = new ByteArrayInputStream(rs.getRecord(index));
            dis = new DataInputStream(bais);
            for (int i = 0; i < out.length; i++) {
                out[i] = dis.readInt();
            }
            dis.close();
            bais.close();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * Does nothing for null input. Each store holds one string, which overwrites record 1 once
     * that record exists.
     */
    public void saveString(String input, String name) {
        if (input != null) {
            try {
                System.out.println(name);
                RecordStore rs = null;
                ByteArrayOutputStream baos = null;
                DataOutputStream dos = null;
                byte[] bArray = null;
                rs = RecordStore.openRecordStore(name, true);
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeUTF(input);
                bArray = baos.toByteArray();
                if (rs.getNumRecords() < 1) {
                    rs.addRecord(bArray, 0, bArray.length);
                } else {
                    rs.setRecord(1, bArray, 0, bArray.length);
                }
                System.out.println(name + " save is ok!!");
                saveResult = 0;
                System.out.println(name + " save is ok!!");
                rs.closeRecordStore();
                dos.close();
                baos.close();

            } catch (Exception e) {
                System.out.println(name + " save is not ok!!");
            }
        }
    }

    /**
     * Returns null when the store is empty and the empty string when reading fails.
     */
    public String loadString(String name) {
        String output = "";
        try {
            RecordStore rs = null;
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return null;
            }
            bais = new ByteArrayInputStream(rs.getRecord(1));
            dis = new DataInputStream(bais);
            output = dis.readUTF();
            bais.close();
            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("read is error!!");
        }
        return output;
    }
}
