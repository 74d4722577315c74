package app.game;

import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

/**
 * Upgrade screen: lists only inventory equipment with speed >= 0 and category2 == 1, lays out a
 * scrollable list on the left half and two material slots on the right, and sends item actions to
 * the server.
 */
public final class ItemUpgradeScreen extends CraftPanel {

    // quản lý danh sách vật phẩm
    private ObjectList itemList = new ObjectList();
    // chiều cao mỗi hàng
    private int rowHeight = 34;
    // đệm bên trong
    private int innerPadding = 5;
    // cuộn chữ animation
    private ScrollAnimator scrollText = new ScrollAnimator(0);
    // instance duy nhất
    public static ItemUpgradeScreen instance;

    static {
        // Registers this class under id 49 before cinitclone resets the static state, so each
        // class in this set gets its own distinct id.
        Static.regClass(49);
        cinitclone();
    }

    // tạo ItemUpgradeScreen - màn hình nâng cấp trang bị (+)
    public ItemUpgradeScreen() {
        // gán mode = 9
        mode = 9;
        // gán titleText = Strings.upgradeTitle - tiêu đề màn hình
        titleText = Strings.upgradeTitle;
        // gán state = 0 - trạng thái chờ
        state = 0;
        // gán padding = 10 - đệm xung quanh 10px
        padding = 10;
        // gán width = 290 - chiều rộng 290
        width = 290;
        // gán height = 180 - chiều cao 180
        height = 180;
        // gán gridWidth = width / 2 = 145 - vùng lưới chiếm 1 nửa chiều rộng
        gridWidth = width / 2;
        // gán gridHeight = height - padding * 3 - chiều cao vùng lưới
        gridHeight = height - padding * 3;
        // gán cellSize = 24 - kích thước ô mặc định 24 pixel
        cellSize = 24;
        // kiểm tra touchEnabled: nếu cảm ứng được bật
        if (GameCanvas.touchEnabled) {
            // thì: gán cellSize = 28 - to hơn để chạm dễ
            cellSize = 28;
        } // đóng: kết thúc nếu
        // kiểm tra width: nếu vượt quá chiều rộng màn hình
        if (width > Screen.screenWidth) {
            // thì: gán width = screenWidth - thu nhỏ vừa màn hình
            width = Screen.screenWidth;
        } // đóng: kết thúc nếu
        // kiểm tra height: nếu vượt quá chiều cao trống
        if (height > Screen.screenHeight - (GameCanvas.margin << 1)) {
            // thì: gán height = screenHeight - 2*margin - thu nhỏ vừa
            height = Screen.screenHeight - (GameCanvas.margin << 1);
        } // đóng: kết thúc nếu
        // gán originX = centerX - width / 2 - tọa độ gốc X
        originX = Screen.centerX - width / 2;
        // gán originY = centerY - height / 2 + 5 - tọa độ gốc y
        originY = Screen.centerY - height / 2 + 5;
        // gán gridX = originX + 5 - vị trí lưới X
        gridX = originX + 5;
        // gán gridY = originY + 20 - vị trí lưới Y
        gridY = originY + 20;
        // gán costX = gridX + gridWidth + 4 = vị trí X hiển thị phí
        costX = gridX + gridWidth + 4;
        // xóa danh sách cũ
        itemList.clear();
        // lặp i1 từ 0 đến Player.inventory.size() - duyệt túi đồ
        for (int i1 = 0; i1 < Player.inventory.size(); i1++) {
            // khai báo Equipment equip - trang bị đọc
            Equipment equip;
            // gán equip = (Equipment) Player.inventory.get(i1) - lấy trang bị thứ i1
            equip = (Equipment) Player.inventory.get(i1);
            // nếu trang bị có speed >= 0 và category2 == 1
            if (equip.speed >= 0 && equip.category2 == 1) {
                // thì: thêm vào danh sách nâng cấp
                itemList.add(equip);
            } // đóng: kết thúc nếu
        } // đóng: kết thúc lặp
        // khai báo int contentHeight - chiều cao nội dung
        int contentHeight;
        // tính contentHeight = số hàng * rowHeight - gridHeight + 10 - cho cuộn
        contentHeight = itemList.size() * rowHeight - gridHeight + 10;
        // tạo scrollPanel = CameraTracker(originX, originY + 30, width, gridHeight, 0, 0, contentHeight, true) - cuộn dọc
        scrollPanel = new CameraTracker(originX, originY + 30, width, gridHeight, 0, 0, contentHeight, true);
        // gán closeButton = new Button(Strings.okLabel, -1, this) - nút đóng (id -1)
        closeButton = new Button(Strings.okLabel, -1, this);
        // gán actionButton = new Button(Strings.cancelLabel, 0, this) - nút nâng cấp (id 0)
        actionButton = new Button(Strings.cancelLabel, 0, this);
        // gán secondaryButton = new Button(Strings.closeLabel, 1, this) - nút phụ (id 1)
        secondaryButton = new Button(Strings.closeLabel, 1, this);
        // kiểm tra touchEnabled: nếu cảm ứng được bật
        if (GameCanvas.touchEnabled) {
            // thì: gọi secondaryButton.setup(...) - đặt nút phụ ở dưới
            secondaryButton.setup(originX + gridWidth + (width - padding * 3 - gridWidth) / 2 + cellSize / 2, originY + height - Button.defaultHeight / 2 - 5, null, secondaryButton.label);
            // gọi closeButton.setup(originX + width - 15, originY - 15 + 10 + 8, MenuPanel.primaryMenu, "") - đặt nút đóng góc phải trên
            closeButton.setup(originX + width - 15, originY - 15 + 10 + 8, MenuPanel.primaryMenu, "");
            // gán actionButton = ItemBar.positionSlot(actionButton, 1) - định vị nút thao tác
            actionButton = ItemBar.positionSlot(actionButton, 1);
            // thêm closeButton vào components
            components.add(closeButton);
            // thêm secondaryButton vào components
            components.add(secondaryButton);
            // thêm actionButton vào components
            components.add(actionButton);
            // kiểm tra GameCanvas.isTouchOnly(): nếu chỉ cảm ứng
            if (GameCanvas.isTouchOnly()) {
                // thì: closeSlotPanel = closeButton
                closeSlotPanel = closeButton;
                // gán actionSlotPanel = actionButton
                actionSlotPanel = actionButton;
                // gán secondarySlotPanel = secondaryButton
                secondarySlotPanel = secondaryButton;
            } // đóng: kết thúc nếu
        } else {
            // nếu không: gán rightSlot = closeButton
            rightSlot = closeButton;
            // gán leftSlot = actionButton
            leftSlot = actionButton;
            // gán centerSlot = secondaryButton
            centerSlot = secondaryButton;
        } // đóng: kết thúc nếu
        // khai báo int slotX = originX + gridWidth + (width - padding * 3 - gridWidth) / 6 - X vị trí ô
        int slotX = originX + gridWidth + (width - padding * 3 - gridWidth) / 6;
        // khai báo int slotY = originY + height / 2 - cellSize / 2 - Y vị trí ô
        int slotY = originY + height / 2 - cellSize / 2;
        // tạo slotPositions = ChaseController.createIntPairs(2, 2) - mảng vị trí ô
        slotPositions = ChaseController.createIntPairs(2, 2);
        // gán slotPositions[0][0] = slotX - ô 0 X
        slotPositions[0][0] = slotX;
        // gán slotPositions[0][1] = slotY - ô 0 Y
        slotPositions[0][1] = slotY;
        // gán slotPositions[1][0] = slotX + ((width - padding * 3 - gridWidth) / 6 << 2) - ô 1 X
        slotPositions[1][0] = slotX + ((width - padding * 3 - gridWidth) / 6 << 2);
        // gán slotPositions[1][1] = slotY - ô 1 Y
        slotPositions[1][1] = slotY;
        // gán scrollText = new ScrollAnimator(gridWidth - rowHeight - 10) - bộ chạy chữ
        scrollText = new ScrollAnimator(gridWidth - rowHeight - 10);
        // gọi initSlots() - khởi tạo slot
        initSlots();
    } // đóng: kết thúc hàm tạo

    // khởi tạo mảng slot nguyên liệu theo số vị trí ô
    public final void initSlots() {
        // gán CraftPanel.slots = new Item[slotPositions.length] - độ dài khớp slotPositions
        CraftPanel.slots = new Item[slotPositions.length];
    } // đóng: kết thúc hàm

    // xử lý nhấn nút
    public final void onPointerPress(int id, int data) {
        // chọn theo id:
        switch (id) {
            // case -1 - nút đóng
            case -1:
                // kiểm tra parentScreen: nếu có màn hình cha
                if (parentScreen != null) {
                    // thì: parentScreen.open(parentScreen.parentScreen) - mở màn cha của màn cha
                    parentScreen.open(parentScreen.parentScreen);
                    // trả về
                    return;
                }
                // gọi GameCanvas.screenManager.enter()
                GameCanvas.screenManager.enter();
                // trả về
                return;
            // case 0 - nút nâng cấp
            case 0:
                // kiểm tra selectedIndex: nếu trong phạm vi danh sách
                if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
                    // lấy trang bị đang chọn
                    Item item = (Equipment) itemList.get(selectedIndex);
                    // gửi lệnh 9 kèm item.itemId, kind 104, data 0
                    ServerPacketSender.getInstance().sendItemAction((byte) 9, item.itemId, (byte) 104, (short) 0);
                    // trả về
                    return;
                }
                // Falls through to the end without a request when nothing valid is selected, for
                // example when the list is empty or selectedIndex is -1 after a tap outside the
                // rows.
                break;
            // case 1 - nút phụ
            case 1:
                // kiểm tra CraftPanel.slots[0]: nếu ô nguyên liệu có item
                if (CraftPanel.slots[0] != null) {
                    // gửi lệnh 12 kèm id item, kind item, data 0
                    ServerPacketSender.getInstance().sendItemAction((byte) 12, CraftPanel.slots[0].itemId, CraftPanel.slots[0].kind, (short) 0);
                } // đóng: kết thúc nếu
                // Only slots[0] is checked and sent; the second slot position is laid out on
                // screen but never read here.
                break;
        } // đóng: kết thúc chọn
    } // đóng: kết thúc hàm

    // vòng vẽ chính
    public final void updateAndDraw(Canvas2 canvas) {
        // kiểm tra parentScreen: nếu có màn hình cha
        if (parentScreen != null) {
            // thì: vẽ màn hình cha
            parentScreen.updateAndDraw(canvas);
        } // đóng: kết thúc nếu
        // gọi GameCanvas.drawBase(canvas) - vẽ nền cơ bản
        GameCanvas.drawBase(canvas);
        // gọi drawBackground(canvas) - vẽ nền
        drawBackground(canvas);
        // gọi paintHeader(canvas) - chuẩn bị vùng vẽ danh sách
        paintHeader(canvas);
        // gán gfx = canvas - tham chiếu tắt
        Canvas2 gfx = canvas;
        // gán self = this - reference tắt
        ItemUpgradeScreen self = this;
        // gán x = innerPadding - tọa độ x bắt đầu
        int x = innerPadding;
        // gán y = 0 - tọa độ y bắt đầu
        int y = 0;
        // gán firstRow = self.scrollPanel.currentPos / self.rowHeight - 1 - hàng đầu tiên hiển thị
        int firstRow = self.scrollPanel.currentPos / self.rowHeight - 1;
        // gán lastRow = self.gridHeight / self.rowHeight + 2 + firstRow - hàng cuối cùng hiển thị
        int lastRow = self.gridHeight / self.rowHeight + 2 + firstRow;
        // nếu selectedIndex trong phạm vi
        if (self.selectedIndex >= 0 && self.selectedIndex < self.itemList.size()) {
            // thì: gán g3 = gfx - tham chiếu tắt
            Canvas2 g3 = gfx;
            // gán s2 = self - reference lựa chọn
            ItemUpgradeScreen s2 = self;
            // nạp màu nền hàng được chọn
            g3.setColor(-2047864);
            // vẽ fillRect(s2.innerPadding + 2, s2.selectedIndex * s2.rowHeight + 2, s2.gridWidth - 3, s2.rowHeight - 4) - nền selected
            g3.fillRect(s2.innerPadding + 2, s2.selectedIndex * s2.rowHeight + 2, s2.gridWidth - 3, s2.rowHeight - 4);
            // vẽ fillRect(s2.innerPadding + s2.gridWidth - 1, s2.selectedIndex * s2.rowHeight + 3, 1, s2.rowHeight - 5) - viền phải
            g3.fillRect(s2.innerPadding + s2.gridWidth - 1, s2.selectedIndex * s2.rowHeight + 3, 1, s2.rowHeight - 5);
        } // đóng: kết thúc nếu
        // lặp i5 từ 0 đến itemList.size() - vẽ từng trang bị
        for (int i5 = 0; i5 < self.itemList.size(); i5++) {
            // nếu trong phạm vi cuộn hiển thị
            if (i5 >= firstRow && i5 <= lastRow) {
                // khai báo Equipment equip - trang bị vẽ
                Equipment equip;
                // khai báo String label - tên trang bị
                String label = (equip = (Equipment) self.itemList.get(i5)).name;
                // gọi equip.drawIcon(gfx, x + self.rowHeight / 2, y + self.rowHeight / 2) - vẽ icon
                equip.drawIcon(gfx, x + self.rowHeight / 2, y + self.rowHeight / 2);
                // nếu i5 == 0
                if (i5 == 0) {
                    // thì: gfx.setColor(-2243683) - màu đường kẻ trên
                    gfx.setColor(-2243683);
                    // vẽ fillRect(x + 1, y - 1, self.gridWidth - 1, 2) - đường biên trên
                    gfx.fillRect(x + 1, y - 1, self.gridWidth - 1, 2);
                    // vẽ fillRect(x + 1 + self.gridWidth - 1, y, 1, 2) - viền phải
                    gfx.fillRect(x + 1 + self.gridWidth - 1, y, 1, 2);
                } // đóng: kết thúc nếu
                // gfx.setColor(-2243683) - màu biên dưới
                gfx.setColor(-2243683);
                // vẽ fillRect(x + 1, y + self.rowHeight - 1, self.gridWidth - 1, 2) - biên dưới
                gfx.fillRect(x + 1, y + self.rowHeight - 1, self.gridWidth - 1, 2);
                // vẽ fillRect(x + 1 + self.gridWidth - 1, y + self.rowHeight, 1, 2) - viền phải biên dưới
                gfx.fillRect(x + 1 + self.gridWidth - 1, y + self.rowHeight, 1, 2);
                // nếu selectedIndex == i5 và cuộn chữ đang chạy
                if (self.selectedIndex == i5 && self.scrollText.active) {
                    // vẽ drawRect(x + self.rowHeight + self.innerPadding, y, self.scrollText.threshold, self.rowHeight) - hộp cuộn
                    gfx.drawRect(x + self.rowHeight + self.innerPadding, y, self.scrollText.threshold, self.rowHeight);
                    // vẽ smallFont.drawText(gfx, label, ... - tên chạy
                    FontLoader.smallFont.drawText(gfx, label, x + self.rowHeight + self.innerPadding - self.scrollText.offset, y + self.innerPadding / 2 + 1, 0);
                    // gọi paintHeader(gfx) - đặt lại vùng vẽ danh sách
                    self.paintHeader(gfx);
                } else {
                    // thì: vẽ label bình thường
                    FontLoader.smallFont.drawText(gfx, label, x + self.rowHeight + self.innerPadding, y + self.innerPadding / 2 + 1, 0);
                }
                // vẽ thông tin % cường hóa: boldFont.drawText(gfx, Strings.priceLabel + equip.category + " + " + equip.quality + "%", ...)
                FontLoader.boldFont.drawText(gfx, new StringBuffer(String.valueOf(Strings.priceLabel)).append(equip.category).append(" + ").append(equip.quality).append("%").toString(), x + self.rowHeight + self.innerPadding, y + self.innerPadding / 2 + GameCanvas.lineHeight + 1, 0);
            } // đóng: kết thúc nếu
            // y += self.rowHeight - cộng chiều cao hàng tiếp theo
            y += self.rowHeight;
        } // đóng: kết thúc lặp
        // vẽ lại base
        GameCanvas.drawBase(canvas);
        // gọi BattleHud.drawMenu(canvas, -BattleHud.menuX + 8, -BattleHud.menuY + 3) - vẽ menu nhỏ
        BattleHud.drawMenu(canvas, -BattleHud.menuX + 8, -BattleHud.menuY + 3);
        // gọi drawEffects(canvas, -1) - vẽ hiệu ứng trước
        drawEffects(canvas, -1);
        // gọi drawSlots(canvas) - vẽ ô nguyên liệu
        drawSlots(canvas);
        // gọi drawCost(canvas) - vẽ phí nâng cấp
        drawCost(canvas);
        // nếu compo list tồn tại và trạng thái cho tương tác
        if (this.components != null && GameCanvas.canInteract()) {
            // lặp i5 từ 0 đến components.size() - vẽ nút nhỏ
            for (int i5 = 0; i5 < this.components.size(); i5++) {
                // khai báo Button button - nút vẽ
                Button button;
                // gán button = (Button) this.components.get(i5) - lấy nút thứ i5 rồi vẽ
                (button = (Button) this.components.get(i5)).render(canvas, button.posX, button.posY);
            } // đóng: kết thúc lặp
        } // đóng: kết thúc nếu
        // gọi paintParent(canvas)
        paintParent(canvas);
        // gọi BattleHud.drawStatusBar(canvas, Screen.centerX - BattleHud.barLength / 2, 0 + BattleScene.offsetY, true, 0) - vẽ thanh trạng thái
        BattleHud.drawStatusBar(canvas, Screen.centerX - BattleHud.barLength / 2, 0 + BattleScene.offsetY, true, 0);
        // gọi drawEffects(canvas, 0) - vẽ hiệu ứng sau cùng
        drawEffects(canvas, 0);
    } // đóng: kết thúc hàm

    // vẽ phí nâng cấp (50%)
    public final void drawCost(Canvas2 canvas) {
        // vẽ: font.drawText(canvas, Strings.percentLabel + "50%", costX, gridY, 0)
        FontLoader.font.drawText(canvas, new StringBuffer(String.valueOf(Strings.percentLabel)).append("50%").toString(), costX, gridY, 0);
    } // đóng: kết thúc hàm

    // chuẩn bị vùng vẽ danh sách
    private void paintHeader(Canvas2 canvas) {
        // vẽ nền cơ bản
        GameCanvas.drawBase(canvas);
        // vẽ drawRect(originX + 2, originY + 20 + 2, gridWidth + 4, gridHeight - 1 - innerPadding - 1 + 5) - vùng lưới
        canvas.drawRect(originX + 2, originY + 20 + 2, gridWidth + 4, gridHeight - 1 - innerPadding - 1 + 5);
        // dịch gốc: canvas.translate(originX, originY + 25)
        canvas.translate(originX, originY + 25);
        // dịch theo cuộn: canvas.translate(0, -scrollPanel.currentPos)
        canvas.translate(0, -scrollPanel.currentPos);
    } // đóng: kết thúc hàm

    // cập nhật 1 khung hình
    public final void reset() {
        // kiểm tra parentScreen: nếu có cha
        if (parentScreen != null) {
            // thì: parentScreen.reset() - tick cha
            parentScreen.reset();
        } // đóng: kết thúc nếu
        // scrollPanel.applyMomentum() - áp quán tính cuộn
        scrollPanel.applyMomentum();
        // lặp i1 từ 0 đến children.size() - tick các hiệu ứng
        for (int i1 = 0; i1 < children.size(); i1++) {
            // khai báo AnimatedEffect actor - hiệu ứng tick
            AnimatedEffect actor;
            // gán actor = (AnimatedEffect) children.get(i1) - lấy hiệu ứng thứ i1
            (actor = (AnimatedEffect) children.get(i1)).tick();
            // nếu actor.dead
            if (actor.dead) {
                // thì: xóa khỏi children
                children.remove(actor);
                // giảm i1--
                i1--;
            } // đóng: kết thúc nếu
        } // đóng: kết thúc lặp
        // gán self = this - reference tắt
        ItemUpgradeScreen self = this;
        // gọi advanceCraft() - tick animation crafting
        advanceCraft();
        // scrollText.tick() - tick cuộn chữ
        scrollText.tick();
    } // đóng: kết thúc hàm

    /**
     * Advances only the craft animation, with no scroll momentum, effect ticking or text
     * scrolling, unlike reset, which runs all of them.
     */
    public final void advanceAnimation() {
        advanceCraft();
    }

    // xử lý D-pad trên màn hình nâng cấp
    public final void useQuickSlot() {
        // nếu state != 0
        if (state != 0) {
            // thì: trả về không xử lý
            return;
        } // đóng: kết thúc nếu
        // khai báo boolean scrolled - cờ có đổi chọn không
        boolean scrolled = false;
        // nếu GameCanvas.isKeyPairPressed(1) - nhấn phím 1
        if (GameCanvas.isKeyPairPressed(1)) {
            // thì: selectedIndex-- - lùi 1
            selectedIndex--;
            // clear phím
            GameCanvas.clearKeyPair(1);
            // gán scrolled = true
            scrolled = true;
            // nếu không, nếu GameCanvas.isKeyPairPressed(3) - nhấn phím 3
        } else if (GameCanvas.isKeyPairPressed(3)) {
            // thì: selectedIndex++ - tới 1
            selectedIndex++;
            // clear phím
            GameCanvas.clearKeyPair(3);
            // gán scrolled = true
            scrolled = true;
        } // đóng: kết thúc nếu
        // nếu scrolled (có đổi chọn)
        if (scrolled) {
            // khai báo int scrollTarget = selectedIndex * rowHeight - gridHeight / 2 - vị trí cuộn đích
            int scrollTarget = selectedIndex * rowHeight - gridHeight / 2;
            // nếu selectedIndex > 0
            if (selectedIndex > 0) {
                // thì: scrollTarget += rowHeight / 2 - dịch xuống thêm
                scrollTarget += rowHeight / 2;
            } // đóng: kết thúc nếu
            // scrollPanel.setScrollPos(scrollTarget) - cuộn tới vị trí mới
            scrollPanel.setScrollPos(scrollTarget);
            // gọi refreshSelection() - chốt lựa chọn
            refreshSelection();
        } // đóng: kết thúc nếu
        // gọi handleInputBase() - xử lý phím cơ bản
        handleInputBase();
        // updateTimer() - cập nhật đồng hồ
        updateTimer();
    } // đóng: kết thúc hàm

    // khóa index trong giới hạn và bắt đầu chạy chữ
    public final void refreshSelection() {
        // gán selectedIndex = ItemBar.clampOrWrap(selectedIndex, itemList.size() - 1, false) - khóa index
        selectedIndex = ItemBar.clampOrWrap(selectedIndex, itemList.size() - 1, false);
        // nếu selectedIndex trong phạm vi
        if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
            // khai báo Item item - trang bị đọc
            Item item = (Equipment) itemList.get(selectedIndex);
            // scrollText.start(item.name, FontLoader.font) - bắt đầu chạy chữ tên
            scrollText.start(item.name, FontLoader.font);
        } // đóng: kết thúc nếu
    } // đóng: kết thúc hàm

    // xử lý chạm slot trên màn hình nâng cấp
    public final void handleSlotTouch() {
        // nếu state != 0
        if (state != 0) {
            // thì: trả về không xử lý
            return;
        } // đóng: kết thúc nếu
        // gọi scrollPanel.updateHorizontal() - cập nhật thanh cuộn
        scrollPanel.updateHorizontal();
        // nếu GameCanvas.isTouchReleasedInRect(originX, gridY, gridWidth, gridHeight) - thả chạm trong vùng lưới
        if (GameCanvas.isTouchReleasedInRect(originX, gridY, gridWidth, gridHeight)) {
            // khai báo int offset = GameCanvas.touchY - (originY + 25) + scrollPanel.currentPos, index = offset / rowHeight - index hàng chạm
            int offset = GameCanvas.touchY - (originY + 25) + scrollPanel.currentPos;
            int index = offset / rowHeight;
            // khai báo int count = itemList.size() - số trang bị
            int count = itemList.size();
            // nếu index trong phạm vi
            if (offset >= 0 && index < count) {
                // thì: pendingTap = false - hủy tap chờ xử lý
                GameCanvas.pendingTap = false;
                // nếu index == selectedIndex (chạm lại ô đang chọn)
                if (index == selectedIndex) {
                    // thì: actionButton.fire() - thực hiện nút hành động
                    actionButton.fire();
                } else {
                    // nếu không: autoPlace = false
                    autoPlace = false;
                    // gán selectedIndex = index - chọn trang bị mới
                    selectedIndex = index;
                    // refreshSelection() - bắt đầu chạy chữ
                    refreshSelection();
                }
            } else {
                // nếu không: autoPlace = false
                autoPlace = false;
                // selectedIndex = -1 - bỏ chọn
                selectedIndex = -1;
            }
        }
        // nếu compo list tồn tại
        if (this.components != null) {
            // lặp i1 từ 0 đến components.size() - xử lý nút nhỏ
            for (int i1 = 0; i1 < this.components.size(); i1++) {
                // khai báo Button button - nút xử lý
                Button button;
                // gán button = (Button) this.components.get(i1); button.handleInput(); - xử lý chạm nút nhỏ
                (button = (Button) this.components.get(i1)).handleInput();
            } // đóng: kết thúc lặp
        }
        // gọi updateBase() - cập nhật cơ bản
        updateBase();
    } // đóng: kết thúc hàm

    // cập nhật % cường hóa mới vào trang bị trong danh sách
    public final void applyExtras() {
        // nếu CraftPanel.slots[0] null (chưa có nguyên liệu) - thoát
        if (CraftPanel.slots[0] == null) {
            // Without an item in the first material slot there is no itemId to match, so there is
            // nothing to copy.
            return;
        } // đóng: kết thúc nếu
        // khai báo Item source = null - trang bị nguồn lấy dữ liệu
        Item source = null;
        // lặp i1 từ 0 đến Player.inventory.size() - tìm trang bị nguồn trong túi
        for (int i1 = 0; i1 < Player.inventory.size(); i1++) {
            // khai báo Item candidate - ứng viên trang bị
            Item candidate;
            // gán candidate = (Equipment) Player.inventory.get(i1) - lấy ứng viên
            // nếu candidate.itemId == CraftPanel.slots[0].itemId (khớp ID)
            if ((candidate = (Equipment) Player.inventory.get(i1)).itemId == CraftPanel.slots[0].itemId) {
                // thì: gán source = candidate - trang bị nguồn
                source = candidate;
                // thoát lặp
                break;
            } // đóng: kết thúc nếu
        } // đóng: kết thúc lặp
        // nếu source null - thoát
        if (source == null) {
            // The item must still be in the inventory; if its id is no longer found, the list row
            // stays unchanged rather than taking stale values.
            return;
        } // đóng: kết thúc nếu
        // lặp i1 từ 0 đến itemList.size() - tìm trang bị đích trong danh sách nâng cấp
        for (int i1 = 0; i1 < itemList.size(); i1++) {
            // khai báo Item target - trang bị đích ghi dữ liệu
            Item target;
            // gán target = (Equipment) itemList.get(i1) - lấy trang bị đích
            // nếu target.itemId == CraftPanel.slots[0].itemId (khớp ID)
            if ((target = (Equipment) itemList.get(i1)).itemId == CraftPanel.slots[0].itemId) {
                // thì: target.category = source.category - chép % category
                target.category = source.category;
                // gán target.quality = source.quality - chép % quality
                target.quality = source.quality;
                // trả về
                return;
            } // đóng: kết thúc nếu
        } // đóng: kết thúc lặp
    } // đóng: kết thúc hàm

    // khởi tạo giá trị static
    public static void cinitclone() {
    } // đóng: kết thúc khởi tạo static

    // xóa instance
    public static void clears() {
        // Only clears the static reference. Any screen that is already open keeps working on its
        // own fields.
        instance = null;
    } // đóng: kết thúc hàm

}
