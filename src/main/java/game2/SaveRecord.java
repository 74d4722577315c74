/*
 * Reads a count of saved records from a stream into BoardScreen.upgradeTable, keeping only each
 * record's list of three-value tile entries and skipping its other fields. A null stream instead
 * sends byte 12 through ServerPacketSender and leaves the table untouched. With readVersion set, a
 * trailing short is also stored and passed to Rewards.claimReward. Any read error returns
 * silently, which can leave the table partly filled.
 */
package game2;

import java.io.DataInputStream;

public final class SaveRecord
{
    public short tiles[][];

    public static void load(DataInputStream stream,boolean readVersion)
    {
        if(stream==null)
        {
            ServerPacketSender.getInstance().sendByteValue((byte)12);
            return;
        }

        try
        {
            byte savedCount=stream.readByte();
            BoardScreen.upgradeTable=new SaveRecord[savedCount];

            for(int i=0; i<savedCount; ++i)
            {
                BoardScreen.upgradeTable[i]=new SaveRecord();

                // These seven reads skip 16 bytes of fixed-size fields whose values are not kept,
                // keeping the stream aligned for the tile list.
                stream.readByte();
                stream.readShort();
                stream.readByte();
                stream.readInt();
                stream.readInt();
                stream.readShort();
                stream.readShort();

                byte tileCount=stream.readByte();

                BoardScreen.upgradeTable[i].tiles=new short[tileCount][];

                for(int j=0; j<tileCount; ++j)
                {
                    BoardScreen.upgradeTable[i].tiles[j]=new short[3];

                    // The stream stores each tile as byte, byte, short, and they land in slots 2,
                    // 0 and 1 in that order.
                    BoardScreen.upgradeTable[i].tiles[j][2]=stream.readByte();
                    BoardScreen.upgradeTable[i].tiles[j][0]=stream.readByte();
                    BoardScreen.upgradeTable[i].tiles[j][1]=stream.readShort();
                }
            }

            if(readVersion)
            {
                ServerPacketSender.itemCount=stream.readShort();
                Rewards.claimReward(ServerPacketSender.itemCount,"VerdataUpgradeSave");
            }

            // The stream is closed only on the success path.
            stream.close();
        }
        catch(Exception exception)
        {
            return;
        }
    }
}
