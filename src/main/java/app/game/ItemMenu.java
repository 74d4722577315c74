/*
 * Shows a list of MenuPanel entries on the left and the selected panel's detail on the right. In
 * mode 0 the keys move the cursor. In mode 1 input goes to currentItem, and touch devices open
 * directly in mode 1. Each tick, reset() updates the parent scene, the current panel and the
 * static overlay texts. updateAndDraw paints the parent first, then the header, list, HUD, panel
 * and overlays. cursor and currentItem are kept as a pair through syncCurrentItem, which reads
 * entries at cursor, so entries must hold the panel at that index before open or any cursor move.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

/**
 * ItemMenu - 道具选单场景
 *
 * == 布局（逻辑坐标）==
 * 左侧道具列表 + 右侧详情面板。
 */
public final class ItemMenu extends Scene {

    /**
     * Set from outside. reset() acts on it once by calling updateHover on the current panel.
     */
    public static boolean refreshPending;

    // ══════════════════════════════════════════════════════════════════
    //  左侧道具列表
    // ══════════════════════════════════════════════════════════════════

    /** 列表项 */
    public ObjectList entries = new ObjectList();

    /** 当前选中项 */
    public MenuPanel currentItem = null;

    /** 选中索引 */
    public int cursor = 0;

    /**
     * Serves as the primary and default focus. On non-touch devices reset() switches its label
     * between the browse text and the detail text to match mode.
     */
    private TextSprite listTitle;

    // ══════════════════════════════════════════════════════════════════
    //  状态
    // ══════════════════════════════════════════════════════════════════
    //  0 = 浏览列表
    //  1 = 交互中

    /** 当前状态 */
    public byte mode = 0;


    /** 详情标题高亮 */
    public boolean titleActive = false;

    /** 详情区域 X 偏移 */
    public int detailOffsetX = 0;

    /** 标题按钮标志 */
    private byte titleFlags;

    /**
     * Floating texts shared by every ItemMenu. Slots are reused instead of growing the list each
     * time.
     */
    private static ObjectList overlays;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public static void cinitclone() {
        refreshPending = false;
        overlays = new ObjectList();
    }

    // ══════════════════════════════════════════════════════════════════
    //  构造与初始化
    // ══════════════════════════════════════════════════════════════════

    public ItemMenu(int baseX, byte kind) {
        this.detailOffsetX = baseX;
        this.titleFlags = 0;

        this.listTitle = new TextSprite(Strings.modeBrowse, 0, this);

        // Centres a three-quarter-width control on a point three quarters across the panel. For
        // example, with panelWidth 200 and baseX 0: 22 + 89 - 75 + 150 = 186.
        int titleX = detailOffsetX + 22 + (MenuPanel.panelWidth - 22) / 2 - (MenuPanel.panelWidth / 4 * 3) / 2 + MenuPanel.panelWidth / 4 * 3;
        if (GameCanvas.touchDevice) {
            listTitle.setup(titleX, MenuPanel.contentY + 7 + 8, MenuPanel.primaryMenu, "");
        }

        primaryFocus = listTitle;
        defaultFocus = listTitle;
    }

    /** 进入场景 */
    public final void open(Scene parentScreen) {
        // Non-touch devices start browsing with focus rebuilt from the panel. Touch devices go
        // straight to the panel's interaction with its selection reset.
        if (!GameCanvas.touchDevice) {
            mode = 0;
            syncCurrentItem();
            refreshDetail();
        } else {
            mode = 1;
            syncCurrentItem();
            currentItem.resetSelection();
        }
        super.open(parentScreen);
    }

    public final void markActive() {
        GameCanvas.inputMode = 2;
    }

    // ══════════════════════════════════════════════════════════════════
    //  触屏事件
    // ══════════════════════════════════════════════════════════════════

    public final void onPointerPress(int x, int y) {
        // Only x is checked, and case 0 falls through into the default return. On touch devices
        // back always closes the menu by reopening the parent's parent. With keys it closes from
        // mode 0 but only returns to browsing from mode 1.
        switch (x) {
            case 0: // BACK button
                if (GameCanvas.touchDevice) {
                    // 触屏：直接关闭
                    parentScreen.open(parentScreen.parentScreen);
                    // When autoTimer is 16, closing this menu also adds cursor point 16, 1 in the
                    // battle scene.
                    if (BattleScene.autoTimer == 16) {
                        BattleScene.addCursorPoint(16, 1);
                    }
                } else if (mode == 0) {
                    parentScreen.open(parentScreen.parentScreen);
                } else if (mode == 1) {
                    mode = 0;
                }
            default:
                return;
        }
    }

    public final void setEntries(ObjectList newEntries) {
        entries = newEntries;
        // Only picks the first entry when no panel is selected yet. An existing currentItem and
        // cursor are kept as they are.
        if (currentItem == null && entries.size() > 0) {
            currentItem = (MenuPanel) entries.get(0);
            cursor = 0;
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  绘制与更新
    // ══════════════════════════════════════════════════════════════════

    public final void updateAndDraw(Canvas2 g) {
        // 先绘制父场景背景
        if (parentScreen != null) {
            // The parent is drawn first so this menu appears on top of it.
            parentScreen.updateAndDraw(g);
        }

        GameCanvas.drawTouchControls(g);

        // 绘制标题
        MenuPanel.drawHeader(g, detailOffsetX, titleActive, titleFlags);

        // 绘制道具列表
        MenuPanel.drawList(g, detailOffsetX, entries, cursor);

        // 绘制 HUD 菜单
        BattleHud.drawMenu(g, -BattleHud.menuX + 8, 0);

        super.updateAndDraw(g);

        // 绘制详情
        if (currentItem != null) {
            currentItem.updateAndDraw(g);

            // 触屏时绘制 TextSprite 控件
            if (currentItem.kind == 2 && GameCanvas.touchDevice) {
                listTitle.render(g, listTitle.posX, listTitle.posY);
            }
        }

        // 绘制浮动文字
        for (int i = 0; i < overlays.size(); i++) {
            Actor2 tf = (Actor2) overlays.get(i);
            // Only overlays whose visible flag is false and that are not dead are drawn. reset()
            // ticks the same overlays.
            if (tf != null && !tf.visible && !tf.dead) {
                tf.render(g);
            }
        }
    }

    /** 逻辑更新 */
    public final void reset() {
        // frameCounter counts ticks since the last change of selection, because useQuickSlot sets
        // it back to 0 when the cursor moves.
        MenuPanel.frameCounter++;

        if (parentScreen != null) {
            parentScreen.reset();
        }

        if (!GameCanvas.touchDevice) {
            if (mode == 0) {
                // The check is by reference, so the label is assigned only when it is not already
                // the wanted string.
                if (listTitle.label != Strings.modeBrowse) {
                    listTitle.label = Strings.modeBrowse;
                }
            } else if (mode == 1) {
                if (listTitle.label != Strings.modeDetail) {
                    listTitle.label = Strings.modeDetail;
                }
            }
        }

        if (currentItem != null) {
            currentItem.reset();
            if (refreshPending) {
                // Cleared before updateHover so that each request triggers exactly one refresh.
                refreshPending = false;
                currentItem.updateHover();
            }
        }

        for (int i = 0; i < overlays.size(); i++) {
            Actor2 tf = (Actor2) overlays.get(i);
            if (tf != null && !tf.visible && !tf.dead) {
                tf.tick();
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  输入处理
    // ══════════════════════════════════════════════════════════════════

    public final void useQuickSlot() {
        // Key pairs 1 and 3 move the cursor up and down, and pairs 0 and 2 enter the detail. Each
        // handled pair is cleared so that it is not read again in the same frame.
        if (mode == 0) {
            // ── 浏览道具列表 ──
            int oldCursor = cursor;

            if (GameCanvas.isKeyPairPressed(1)) {
                cursor--;
                GameCanvas.clearKeyPair(1);
            } else if (GameCanvas.isKeyPairPressed(3)) {
                cursor++;
                GameCanvas.clearKeyPair(3);
            }

            if (GameCanvas.isKeyPairPressed(0) || GameCanvas.isKeyPairPressed(2)) {
                // 切换到详情交互
                mode = 1;
                currentItem.resetSelection();
                GameCanvas.clearKeyPair(0);
                GameCanvas.clearKeyPair(2);
            }

            // 道具选择改变
            if (oldCursor != cursor) {
                MenuPanel.frameCounter = 0;
                // The cursor is only kept in range after a move, and ItemBar.clampOrWrap gets
                // entries.size() - 1 as the upper bound, so entries must not be empty here.
                cursor = ItemBar.clampOrWrap(cursor, entries.size() - 1, true);
                syncCurrentItem();
                refreshDetail();
                currentItem.resetSelection();
            }

        } else {
            // ── 详情交互中 ──
            if (currentItem != null) {
                currentItem.useQuickSlot();
            }

            // If mode has returned to 0 after the panel has handled input, focus is rebuilt for
            // browsing.
            if (mode == 0) {
                refreshDetail();
            }
        }

        super.useQuickSlot();
        processInput();
    }

    /** 触屏按物品列表 */
    public final void handleSlotTouch() {
        // 检测触屏在道具列表中
        int listX = detailOffsetX + 22 - MenuPanel.rowSize / 2;
        int listY = MenuPanel.contentY + 36 - MenuPanel.rowSize / 2;
        int listW = MenuPanel.rowSize;
        int listH = MenuPanel.rowSize * entries.size();

        if (GameCanvas.isTouchReleasedInRect(listX, listY, listW, listH)) {
            int clickIdx = (GameCanvas.pointerY - listY) / MenuPanel.rowSize;
            int listSize = entries.size();
            if (clickIdx >= 0 && clickIdx < listSize) {
                GameCanvas.pointerHandled = false;
                if (clickIdx != cursor) {
                    cursor = clickIdx;
                    syncCurrentItem();
                    currentItem.resetSelection();
                }
                // 切换到详情交互
                if (!isMode((byte) 1)) {
                    setMode((byte) 1);
                }
            }
        }

        // 转发给当前详情内容
        if (currentItem != null) {
            // The panel always receives the touch after the list check, even when the touch
            // selected a row.
            currentItem.handleSlotTouch();
        }
        super.handleSlotTouch();
    }

    // ══════════════════════════════════════════════════════════════════
    //  辅助方法
    // ══════════════════════════════════════════════════════════════════

    public final void syncCurrentItem() {
        // cursor must be a valid index into entries.
        currentItem = (MenuPanel) entries.get(cursor);
    }

    private void refreshDetail() {
        // Clears the old focus before the new one is taken from the panel, so a panel without a
        // focused control leaves focusToken null.
        focusToken = null;
        lastFocus = null;
        primaryFocus = listTitle;

        if (currentItem != null) {
            focusToken = currentItem.getFocusedControl();
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  静态浮动文字
    // ══════════════════════════════════════════════════════════════════

    /**
     * 添加浮动文字，优先复用空闲的槽位
     *
     * @param text       显示文字
     * @param x          X 坐标
     * @param y          Y 坐标
     * @param type       类型（未使用）
     * @param fontSprite 文字图片
     * @param subType    子类型
     */
    public static void addOverlay(String text, int x, int y, byte type,
                                   AnimStrip fontSprite, int subType) {
        FloatingText tf = new FloatingText(text, x, y,
                10, fontSprite, subType);

        // indexOfFirstReady returns the list size when there is no free slot, and then the text is
        // appended. Otherwise it replaces the free slot.
        int slot = BattleScene.indexOfFirstReady(overlays);
        if (slot == overlays.size()) {
            overlays.add(tf);
        } else {
            overlays.set(tf, slot);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  子界面交互
    // ══════════════════════════════════════════════════════════════════

    /**
     * 把子界面返回的列表交给对应索引的面板
     *
     * @param index       面板索引
     * @param checkpoints 新的列表内容
     */
    public final void applyDetail(byte index, ObjectList checkpoints) {
        // An index outside entries is ignored.
        if (index >= 0 && index < entries.size()) {
            MenuPanel item =
                    (MenuPanel) entries.get(index);
            item.setItems(checkpoints);
        }
    }

    /** 清理静态资源 */
    public static void clears() {
        refreshPending = false;
        // overlays stays null until cinitclone runs again, and reset, updateAndDraw and addOverlay
        // all read it.
        overlays = null;
    }
}
