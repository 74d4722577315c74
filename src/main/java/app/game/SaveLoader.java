/*
 * Reads the recipe list from a binary stream into CraftPanel.recipes. Each recipe keeps only its
 * ingredient rows, and the surrounding header fields are read and discarded so the stream stays
 * aligned.
 */
package app.game;

import java.io.DataInputStream;

public final class SaveLoader {
    public short[][] data;

    public static void load(DataInputStream in, boolean initRecipes) {
        // With no stream, a request byte is sent to the server and the recipe list is left
        // unchanged.
        if (in == null) {
            ServerPacketSender.getInstance().sendByte((byte) 12);
            return;
        }
        try {
            // The count is a signed byte, and the read order below must match the stream layout
            // exactly.
            byte count = in.readByte();
            CraftPanel.recipes = new SaveLoader[count];
            for (int i = 0; i < count; i++) {
                CraftPanel.recipes[i] = new SaveLoader();
                // These header fields are consumed only to reach the ingredient count.
                in.readByte();
                in.readShort();
                in.readByte();
                in.readInt();
                in.readInt();
                in.readShort();
                in.readShort();
                byte entryCount = in.readByte();
                CraftPanel.recipes[i].data = new short[entryCount][];
                // Each row is stored as [0] = second byte, [1] = the short, [2] = first byte read.
                for (int j = 0; j < entryCount; j++) {
                    CraftPanel.recipes[i].data[j] = new short[3];
                    CraftPanel.recipes[i].data[j][2] = in.readByte();
                    CraftPanel.recipes[i].data[j][0] = in.readByte();
                    CraftPanel.recipes[i].data[j][1] = in.readShort();
                }
            }
            // The trailing version short is present only when initRecipes is true. It is stored
            // and saved under "VerdataUpgradeSave".
            if (initRecipes) {
                ServerPacketSender.dataVersion = in.readShort();
                Account.saveValue(ServerPacketSender.dataVersion, "VerdataUpgradeSave");
            }
            // Any read error is swallowed, leaving recipes partly filled and the stream unclosed.
            in.close();
        } catch (Exception e) {
            // swallow
        }
    }
}
