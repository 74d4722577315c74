package app.game;

import com.dorverio.onepiece3.Canvas2;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Static table of animation frame records; each row holds one unsigned byte followed by four
 * signed shorts, read from a single blob.
 */
public final class FrameTable {

    // bảng dữ liệu, mỗi dòng 5 trường
    private static int[][] table;

    static {
        // Registration id 50, which follows the id used by the upgrade screen.
        Static.regClass(50);
        cinitclone();
    }

    // khởi tạo giá trị static
    public static void cinitclone() {
    }

    // đọc dữ liệu từ bytes vào bảng
    public static void load(byte[] data) {
        // thử
        try {
            // khai báo DataInputStream stream - luồng đọc dữ liệu
            DataInputStream stream;
            // khai báo short count = (stream = new DataInputStream(new ByteArrayInputStream(data))).readShort() - số dòng
            short count;
            // nếu count > 600
            if ((count = (stream = new DataInputStream(new ByteArrayInputStream(data))).readShort()) > 600) {
                // thì: count = 600 - giới hạn tối đa
                count = 600;
            } // đóng: kết thúc nếu
            // gán table = new int[count][] - tạo mảng 2 chiều
            table = new int[count][];
            // lặp i từ 0 đến count - đọc từng dòng
            for (int i = 0; i < count; i++) {
                // gán table[i] = new int[5] - mỗi dòng có 5 trường dữ liệu
                table[i] = new int[5];
                // gán table[i][0] = stream.readUnsignedByte()
                table[i][0] = stream.readUnsignedByte();
                // gán table[i][1] = stream.readShort()
                table[i][1] = stream.readShort();
                // gán table[i][2] = stream.readShort()
                table[i][2] = stream.readShort();
                // gán table[i][3] = stream.readShort()
                table[i][3] = stream.readShort();
                // gán table[i][4] = stream.readShort()
                table[i][4] = stream.readShort();
            } // đóng: kết thúc lặp
            // bắt: ghi lỗi
        } catch (Exception e) {
            // gọi e.printStackTrace() - in lỗi
            e.printStackTrace();
        }
    }

    // vẽ một frame từ ImageLoader
    public static void drawFrame(Canvas2 canvas, int frameId, int x, int y, int transform, int anchor) {
        // khai báo ItemRef ref - tham chiếu ảnh
        ItemRef ref;
        // gọi ImageLoader.loadFrame((short) frameId, ImageLoader.imageTable, (short) 10000) - tải frame
        // kiểm tra ref.info: nếu có dữ liệu ảnh
        if ((ref = ImageLoader.loadFrame((short) frameId, ImageLoader.imageTable, (short) 10000)).info != null) {
            // thì: vẽ canvas.drawRegion(ref.info, 0, 0, ref.width, ref.height, transform, x, y, anchor) - vẽ toàn bộ frame
            canvas.drawRegion(ref.info, 0, 0, ref.width, ref.height, transform, x, y, anchor);
        }
    }

    // xóa bảng
    public static void clears() {
        // After this, table is null until load runs again, so any code that indexes table in
        // between would fail.
        table = null;
    }

}
