package app.game;

import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

/**
 * Selection list of Mail entries with one extra "choose" button, using id 14; every other id goes
 * to SelectionPanel.
 */
public final class InventoryPanel extends SelectionPanel {

    // khai báo Button actionButton - nút "Chọn"
    private Button actionButton = new Button(Strings.chooseLabel, 14, this);
    // khai báo static instance - instance đơn
    public static InventoryPanel instance;

    static {
        Static.regClass(53);
        cinitclone();
    }

    // hàm khởi tạo - InventoryPanel(byte type, ObjectList data, String info, byte category)
    public InventoryPanel(byte type, ObjectList data, String info, byte category) {
        // gọi super(type, data, info, 200, 180) - gọi hàm khởi tạo cha, kích thước 200x180
        super(type, data, info, 200, 180);
    }

    // xử lý khi nhấn nút
    public final void onPointerPress(int id, int data) {
        // chọn theo id
        switch (id) {
            // case 14 - nút "Chọn"
            case 14:
                // gọi GameCanvas.screenManager.activeDialog.close()
                GameCanvas.screenManager.activeDialog.close();
                // gán showingEffect = true
                showingEffect = true;
                // break
                break;
            // All ids except 14 are handled by SelectionPanel.
            default:
                // gọi super.onPointerPress(id, data) - gọi hàm cha
                super.onPointerPress(id, data);
        }
    }

    // mở menu tùy chọn cho entry đang chọn
    public final void onSelect() {
        // khai báo ObjectList options - danh sách nút tùy chọn
        ObjectList options;
        // nếu dataList rỗng return
        if (dataList.size() == 0) {
            // return - không có dữ liệu
            return;
        }
        // gán selectedEntry = (Mail) dataList.get(selectedRow) - lấy entry đang chọn
        selectedEntry = (Mail) dataList.get(selectedRow);
        // nếu selectedEntry khác null và khác ownerId của người chơi
        if (selectedEntry != null && selectedEntry.id != BattleScene.player.ownerId) {
            // khởi tạo options = new ObjectList() và thêm infoButton
            (options = new ObjectList()).add(infoButton);
            // thêm closeButton
            options.add(closeButton);
            // nếu options có phần tử
            if (options.size() > 0) {
                // gọi GameCanvas.optionMenu.openMenu(options, 2, selectedEntry.name) - mở menu tùy chọn
                GameCanvas.optionMenu.openMenu(options, 2, selectedEntry.name);
            }
        }
    }

    // mở menu tùy chọn chung
    public final void onBack() {
        // khai báo ObjectList options - danh sách nút tùy chọn
        ObjectList options;
        // khai báo String name - tên mặc định
        String name;
        // gán options = new ObjectList() - tạo danh sách mới
        options = new ObjectList();
        // gán name = Strings.emptyText - tên mặc định
        name = Strings.emptyText;
        // nếu dataList có phần tử
        if (dataList.size() > 0) {
            // gán selectedEntry = (Mail) dataList.get(selectedRow) - lấy entry đang chọn
            selectedEntry = (Mail) dataList.get(selectedRow);
            // nếu selectedEntry khác null và không phải touch enabled
            if (selectedEntry != null && !GameCanvas.touchEnabled) {
                // thêm infoButton vào options
                options.add(infoButton);
                // gán name = selectedEntry.name
                name = selectedEntry.name;
            }
        }
        // thêm actionButton vào options
        options.add(actionButton);
        // nếu không phải touch enabled
        if (!GameCanvas.touchEnabled) {
            // thêm closeButton vào options
            options.add(closeButton);
        }
        // gọi GameCanvas.optionMenu.openMenu(options, 2, name) - mở menu tùy chọn
        GameCanvas.optionMenu.openMenu(options, 2, name);
    }

    // vẽ một mục trong danh sách
    public final void drawEntry(Canvas2 g, Mail msg, int x, int y, int isSel, int rowHeight) {
        // nếu msg null thì thoát
        if (msg == null) {
            // A null row is skipped silently, so the list can hold gaps without breaking drawing.
            return;
        }
        // khai báo name - tên mục
        String name;
        // gán name = msg.name - lấy tên mục
        name = msg.name;
        // nếu msg.level >= 0
        if (msg.level >= 0) {
            // gán name = name + " - " + Strings.levelLabel + " " + msg.level - tên + cấp
            name = new StringBuffer(String.valueOf(name)).append(" - ").append(Strings.levelLabel).append(" ").append(msg.level).toString();
        }
        // vẽ iconFrames.drawFrame(msg.image, x + 25, y + 5, 0, 3, g) - vẽ icon
        ItemBar.iconFrames.drawFrame(msg.image, x + 25, y + 5, 0, 3, g);
        // vẽ font.drawText(g, name, x + 30, y, 0) - vẽ tên
        FontLoader.font.drawText(g, name, x + 30, y, 0);
        // vẽ boldFont.drawText(g, msg.subject, x + 25, y + GameCanvas.lineHeight, 0) - vẽ phụ đề
        FontLoader.boldFont.drawText(g, msg.subject, x + 25, y + GameCanvas.lineHeight, 0);
        // gọi Actor.drawPreview(g, msg.iconA, msg.iconB, msg.iconC, x + 10, y + entryHeight / 2 + 32, 0) - vẽ icon actor
        Actor.drawPreview(g, msg.iconA, msg.iconB, msg.iconC, x + 10, y + entryHeight / 2 + 32, 0);
    }

    // khởi tạo giá trị static
    public static void cinitclone() {
    } // đóng: kết thúc khởi tạo static

    // xóa instance
    public static void clears() {
        instance = null;
    }

}
