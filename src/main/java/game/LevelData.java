/*
 * Parses a level table from a stream into FusionBoard.levelTable, one LevelData per entry. Each
 * entry keeps only its list of three-value records; its header fields are skipped. A null stream
 * instead sends byte 12 through PacketSender. When saveProgress is set, a trailing short after the
 * table is stored in PacketSender.pendingI and passed to DataFiles.saveVersion.
 */
package game;

import java.io.DataInputStream;

public final class LevelData
{
    public short[][] records;

    public static void load(DataInputStream stream, boolean saveProgress)
    {
        if (stream == null)
        {
            PacketSender.getInstance().sendByte((byte) 12);
            return;
        }
        // The empty catch below drops any failure silently. The table already assigned to
        // FusionBoard stays in place, with entries after the failure left null.
        try
        {
            int count = stream.readByte();
            FusionBoard.levelTable = new LevelData[count];
            for (int i = 0; i < count; i++)
            {
                LevelData record = FusionBoard.levelTable[i] = new LevelData();
                // These reads only move the stream past fields this class does not keep. Their
                // order must match the stream layout exactly.
                stream.readByte();
                stream.readShort();
                stream.readByte();
                stream.readInt();
                stream.readInt();
                stream.readShort();
                stream.readShort();
                int recordCount = stream.readByte();
                record.records = new short[recordCount][];
                for (int j = 0; j < recordCount; j++)
                {
                    record.records[j] = new short[3];
                    // Slot order differs from read order: the first byte goes to index 2, the
                    // second to index 0 and the short to index 1.
                    record.records[j][2] = stream.readByte();
                    record.records[j][0] = stream.readByte();
                    record.records[j][1] = stream.readShort();
                }
            }
            if (saveProgress)
            {
                short slot = stream.readShort();
                String key = "VerdataUpgradeSave";
                PacketSender.pendingI = slot;
                DataFiles.saveVersion(slot, key);
            }
            stream.close();
        }
        catch (Exception e) {}
    }
}
