/*
 * Stores and loads the save data as record 0 through Font's record helpers.
 */
package unnamed;

public final class SaveStorage {

    public static void writeSave(byte[] data) {
        Font.writeRecord(0, data);
    }

    public static byte[] readSave() {
        return Font.readRecord(0);
    }
}
