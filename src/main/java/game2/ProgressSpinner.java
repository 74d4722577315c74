package game2;

import com.dorverio.onepiece4.Graphics2;

/**
 * Draws a square outline with five dots travelling around its edge, coloured by stage.
 */
public final class ProgressSpinner {
    private int speed = 1;
    // int[i][0..4] -> màu cho từng chấm (mỗi chấm sau trễ hơn chấm trước một nhịp)
    // int[i][6] -> color cho cục Rect ở giữa
    private int colors[][] = new int[][]{
            {-1, -1, -1052689, -1052689, -4079167, -4079167, -6250336}, // Trắng
            {-14092490, -14092490, -14295246, -14295246, -14563796, -14563796, -14247637}, // Xanh
            {-4947201, -4947201, -5801491, -5801491, -6656038, -6656038, -8562000},
            {-197061, -197061, -1512905, -1512905, -2828750, -2828750, -5592279},
            {-654281, -654281, -2030541, -2030541, -3472338, -3472338, -5504217}};

    private int dotSizes[] = new int[]{1, 1, 1, 1, 1};
    private int phase = 0;
    private int level = 0;

    /*
     cx     = Tọa độ tâm cục spinner theo trục x
     cy     = Tọa độ tâm của cục spinner theo trục y
     stage     = Giai đoạn hiện tại (dùng để chọn bộ màu)
     frame  = Kích thước cục spinner
     gra    = Đối tượng trong graphics dùng để vẽ
     borderX   = Độ lệch trừ vào cả x và y khi vẽ
     visible = không dùng
     */
    public final void drawSpinner(int cx, int cy, int stage, int frame, Graphics2 gra, int borderX, boolean visible) {
        // A stage of 0 or less draws nothing.
        if (stage <= 0)
            return;

        // Stages map to colour rows as follows: 1-2 to row 0, 3-5 to row 1, 6-8 to row 2, 9 to row
        // 3, and 10 and up to row 4.
        level = stage <= 2 ? 0 : stage <= 5 ? 1 : stage <= 8 ? 2 : stage <= 9 ? 3 : 4;

        int i = level;
        gra.setColor(colors[i][6]);
        gra.drawRect(cx - frame / 2 - borderX, cy - frame / 2 - borderX, frame, frame);

        for (int id = 0; id < dotSizes.length; id++) {

            int x = -1, y = -1;
            // Each dot lags the previous one by speed frames, giving a trailing tail.
            int len = GameCanvas.frameCounter - id * speed;
            len += phase;

            // One lap takes 4*frame ticks, one frame-length per side.
            int _ts = frame * 4;
            len = len % _ts;

            if (0 <= len && len < frame) {
                x = len % frame;
            } else if (frame <= len && len < frame * 2) {
                x = frame;
            }

            if (x != -1) {
                x = cx - frame / 2 + x;
                y = cy - frame / 2 + computeOffset(GameCanvas.frameCounter - id * speed, frame);

                gra.setColor(colors[i][id]);
                gra.fillRect(x - dotSizes[id] / 2 - borderX, y - dotSizes[id] / 2 - borderX, dotSizes[id], dotSizes[id]);

            }

        }
        for (int id = 0; id < dotSizes.length; id++) {
            int x = -1, y = -1;
            // The second pass runs half a lap ahead (+frame), so it covers the opposite pair of
            // sides.
            int len = GameCanvas.frameCounter + frame - id * speed;
            len += phase;

            int _ts = frame * 4;
            len = len % _ts;

            if (frame <= len && len < frame * 2) {
                x = 0;
            } else if (frame * 2 <= len && len < frame * 3) {
                x = frame - (frame - len % frame);
            } else if (phase == 0) {
                phase = 2 * frame;
            } else {
                phase = 0;
            }

            if (x != -1) {
                x = cx - frame / 2 + x;
                y = cy - frame / 2 + computeOffset(GameCanvas.frameCounter + frame - id * speed, frame);

                gra.setColor(colors[i][id]);
                gra.fillRect(x - dotSizes[id] / 2 - borderX, y - dotSizes[id] / 2 - borderX, dotSizes[id], dotSizes[id]);

            }
        }

    }

    /**
     * Gives the vertical offset for tick ts over a 4*w lap: 0 along the top side, rising along one
     * side, w along the bottom, and falling back. At w=10 and ts 15 that is 5.
     */
    private int computeOffset(int ts, int w) {
        ts += phase;
        int off = 0;
        // A negative ts leaves len negative, so none of the first three ranges match and the last
        // branch is taken.
        int len = ts % (w * 4);
        if (len >= 0 && len < w) {
            off = 0;
        } else if (w <= len && len < w * 2) {
            off = len % w;
        } else if (w * 2 <= len && len < w * 3) {
            off = w;
        } else {
            off = w - len % w;
        }
        return off;
    }
}
