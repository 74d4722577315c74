/*
 * Loads one binary block into three tables and an image. The tables are keyed five-byte records,
 * groups of positions and a run of shorts, read from a DataInputStream in that fixed order, and
 * the image is decoded from a separate byte array. The static cache is created in cinitclone and
 * dropped in clears. A read error is printed, and any table not yet reached stays unset.
 */
package game;

import com.dorverio.onepiece2.GameImage;
import java.io.DataInputStream;
import java.util.Hashtable;

/** バイナリリソースから読み込んだマッピング／座標／画像データを保持する。 */
public final class PackedData {
    /** データ → PackedData のキャッシュ */
    public static Hashtable cache;

    /** キー → ByteQuintet のマッピング */
    public Hashtable entries = new Hashtable();

    /** 座標データのグループ */
    public SpriteFrame[] groups;

    /** short 値のテーブル */
    public short[] indexes;

    /** バイト列からデコードした画像 */
    public GameImage palette;

    static {
        Static.regClass(79);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new Hashtable();
    }

    public PackedData() {
    }

    /**
     * @param reader 各レコードを含むストリーム
     * @param imageData 画像データのバイト配列
     */
    public PackedData(DataInputStream reader, byte[] imageData) {
        // Records are read before the image is decoded, and a read failure is caught inside
        // readRecords, so the decode still runs.
        readRecords(reader);
        palette = GameImage.fromBytes(imageData);
    }

    private void readRecords(DataInputStream source) {
        try {
            /* マッピングレコード列を読み込み ByteQuintet にしてテーブルに登録 */
            byte entryCount = source.readByte();
            // Each record is five signed bytes and is keyed by the string form of the slot's kind,
            // so a later record with the same kind replaces an earlier one.
            for (int i = 0; i < entryCount; i++) {
                byte x = source.readByte();
                byte y = source.readByte();
                byte w = source.readByte();
                byte h = source.readByte();
                byte tag = source.readByte();
                ByteQuintet slot = new ByteQuintet(x, y, w, h, tag);
                entries.put((new StringBuffer()).append(slot.kind).toString(), slot);
            }

            /* 座標データのグループを読み込む */
            short entryGroupCount = source.readShort();
            groups = new SpriteFrame[entryGroupCount];
            for (int i = 0; i < entryGroupCount; i++) {
                // Each group is a one-byte count followed by that many entries, each made of two
                // shorts for x and y and one byte for kind.
                byte posCount = source.readByte();
                groups[i] = new SpriteFrame();
                groups[i].slots = new PositionData[posCount];

                for (int j = 0; j < posCount; j++) {
                    groups[i].slots[j] = new PositionData();
                    groups[i].slots[j].posX = source.readShort();
                    groups[i].slots[j].posY = source.readShort();
                    groups[i].slots[j].kind = source.readByte();
                }
            }

            /* short 値のテーブルを読み込む */
            short indexCount = source.readShort();
            indexes = new short[indexCount];
            for (int i = 0; i < indexCount; i++) {
                indexes[i] = source.readShort();
            }

            /* 末尾の 2 バイトを読み捨てる */
            source.readByte();
            source.readByte();
            return;
        } catch (Exception ex) {
            // Any failure, including a truncated stream, is printed and swallowed, and the tables
            // read so far are kept.
            ex.printStackTrace();
        }
    }

    public static void clears() {
        cache = null;
    }
    
 
}
