/*
 * Shows the entries of Player.questList as a scrolling list inside a menu panel: each row has a
 * number sprite, a title line and a note line, and a scroll indicator sits beside the list.
 * refresh sizes the MotionTracker from the list length and, where touch is allowed, preselects row
 * 0. onTick advances the scroll and the two text marquees each frame, and update draws only the
 * rows the current scroll offset brings into view. Key input and taps both move focus through
 * selectItem, which restarts the marquees for the new row. Tapping the focused row, or
 * onScroll(0), opens a MessageDialog popup for the selected item.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class ItemListPanel3 extends MenuPanel {
    /** リストのスクロール管理 */
    private MotionTracker clip;

    /** 選択中のアイテム */
    private Message selected;

    /**
     * Static handle that each constructor call replaces, so it points at the widget of the most
     * recently built panel; clears sets it to null.
     */
    public static Widget itemList;

    /** タイトル文字列のスクロール管理 */
    private Hint titleScroll = new Hint(0);

    /** 説明文字列のスクロール管理 */
    private Hint descScroll = new Hint(0);

    /** スクロールバーのつまみ */
    private ScrollIndicator divider = new ScrollIndicator();

    public static boolean dirty;
    
    /** 画面に表示可能な行数 */
    private int visibleRows = 0;

    static {
        Static.regClass(78);
        cinitclone();
    }

    /** 静的フィールドを初期化する。 */
    public static void cinitclone() {
        dirty = false;
    }

    /**
     * アイテムリストパネルを生成する。
     *
     * @param title パネルタイトル
     */
    public ItemListPanel3(String title) {
        this.label = title;
        this.clip = new MotionTracker();
        this.kind = 4;
        // Row height in pixels; the scroll range, the visible row count, the draw loop and the
        // tap-to-row mapping all use it.
        this.itemHeight = 32;
        itemList = new Widget(Strings.itemListLabel,
                0, this);
        // Each marquee width subtracts the margin, the 16-pixel number column and that line's
        // indent (14 for the title, 20 for the note), the same x offsets that update draws at.
        titleScroll = new Hint(contentWidth
                - (margin + 16 + 14));
        descScroll = new Hint(contentWidth
                - (margin + 16 + 20));
        // One extra row covers a partly shown row: contentHeight 200 and itemHeight 32 give 200 /
        // 32 + 1 = 7 rows per frame.
        visibleRows = (contentHeight / itemHeight) + 1;
    }

    /** スクロール領域・インジケーター・初期選択を設定する。 */
    public final void refresh() {
        // The scroll range is the full list height minus the viewport, plus three margins: 10
        // items at 32 pixels, contentHeight 200 and margin 8 give 320 - 200 + 24 = 144.
        int total = Player.questList.size() * itemHeight - contentHeight + margin * 3;
        this.clip = new MotionTracker(contentX, contentY,
                contentWidth, contentHeight, 0, 0, total, true);
        // The indicator sits one margin to the right of the content area, starts half a margin
        // down and spans the height less two margins.
        divider.init(contentX + contentWidth + margin, contentY + margin / 2, contentHeight - (margin << 1), -7967666);

        // With touch allowed, row 0 is preselected and its default button goes to both soft
        // buttons. Otherwise focus -1 matches no drawn row, so update shows no cursor and no
        // marquee.
        if (GameState.isTouchAllowed()) {
            this.focus = 0;
            if (Player.questList.size() > 0) {
                selectItem(focus);
                if (selected != null)
                    rightBtn = selected.getDefaultButton();
            } else {
                // An empty list leaves both buttons null, so neither refers to an item.
                rightBtn = null;
            }
            leftBtn = rightBtn;
        } else {
            this.focus = -1;
        }
    }

    /**
     * ボタン操作を処理する。
     *
     * @param index 操作の番号（0で詳細を開く）
     * @param value 未使用
     */
    public final void onScroll(int index, int value) {
        switch (index) {
            case 0:
                // Index 0 does nothing until a row has been selected; all other indexes are
                // ignored.
                if (selected == null)
                    return;
                openDetail();
                break;
        }
        return;
    }

    /** パネル本体・アイテムリスト・インジケーターを描画する。 */
    public final void update(Canvas2 g) {
        GameState.translateGraphics(g);
        PanelSkin.drawLevelFrame(g, contentX, contentY,
                contentWidth, contentHeight - margin, (byte) 0, 4);

        applyClip(g);

        /* モーションに応じた描画Y位置を計算する */
        int dy = margin << 1;
        int baseX = margin + 16;
        int y2;
        // The first drawn row is the scroll offset divided by the row height: current 70 with
        // itemHeight 32 gives row 2, drawn at y = 2 * margin + 64. Rows outside the list bounds
        // are skipped but still advance y.
        int MaxY = (y2 = clip.current / itemHeight) + visibleRows;

        int y = dy + itemHeight * y2;
            for (; y2 < MaxY; y2++) {
                if (y2 >= 0 && y2 < Player.questList.size()) {
                    Message item = (Message) Player.questList.get(y2);
                    // The number frame is role + 1, so role 0 uses frame 1.
                    PanelSkin.numberSprites.drawFrame(item.role + 1,
                            baseX + 6, y + itemHeight / 4, 0, 3,
                            g);
                    // Only the focused row takes the shifted marquee branch, and only while
                    // sub-screen 1 is active, a marquee is running and the scroll has come to rest
                    // (current equals position); every other row is drawn at a fixed x.
                    if (!titleScroll.scrolling && !descScroll.scrolling
                            || focus != y2
                            || !GameScreen2.isSubActive((byte) 1)
                            || clip.current != clip.position) {
                        /* 通常描画（スクロールなし） */
                        if (item.role == 0) {
                            // Role 0 shows emptyText in gray, followed by the type name only when
                            // category is 0.
                            Fonts.gray.drawString(
                                    g,
                                    (new StringBuffer(
                                            String.valueOf(Strings.emptyText))).append(
                                            item.category == 0 ? item
                                                    .getTypeName() : "")
                                            .toString(),
                                    baseX + 14, y - 2, 0);
                        } else {
                            Fonts.normal.drawString(
                                    g,
                                    (new StringBuffer(String.valueOf(item.title))).append(
                                            item.getTypeName()).toString(),
                                    baseX + 14, y - 2, 0);
                        }
                        Fonts.normal.drawString(g, item.note,
                                baseX + 20, y
                                        + GameState.fontHeight - 2 - 2, 0);
                    } else {
                        /* フォーカス中・スクロール中 */
                        g.setClip(baseX + 14, y - 2,
                                titleScroll.visibleWidth, itemHeight);
                        // The clip set just above limits drawing to the title marquee's width, so
                        // text shifted left by the offsets is cut at the edges; the note line is
                        // drawn under the same clip.
                        if (item.role == 0) {
                            Fonts.gray.drawString(
                                    g,
                                    (new StringBuffer(
                                            String.valueOf(Strings.emptyText))).append(
                                            item.category == 0 ? item
                                                    .getTypeName() : "")
                                            .toString(),
                                    (baseX + 14)
                                            - titleScroll.offset, y - 2, 0);
                        } else {
                            Fonts.normal.drawString(
                                    g,
                                    (new StringBuffer(String.valueOf(item.title))).append(
                                            item.getTypeName()).toString(),
                                    (baseX + 14)
                                            - titleScroll.offset, y - 2, 0);
                        }
                        Fonts.normal.drawString(
                                g,
                                item.note,
                                (baseX + 20)
                                        - descScroll.offset,
                                y + GameState.fontHeight - 2 - 2, 0);
                        // Restores the content clip and scroll translation that the narrower clip
                        // replaced, before the next row is drawn.
                        applyClip(g);
                    }

                    /* フォーカスカーソルを左右に揺らして表示 */
                    if (focus == y2
                            && GameScreen2.isSubActive((byte) 1)) {
                        // The cursor x moves back by frameCounter / 2 % 3, so it shifts 0, 1 and 2
                        // pixels left in a six-frame cycle.
                        g.drawRegion(PanelSkin.selectorImage, 0, 0, 12, 16,
                                4,
                                baseX - GameState.frameCounter / 2 % 3,
                                y + 4, 10);
                    }
                }
                y += itemHeight;
            }
        
        if (GameScreen2.isSubActive((byte) 1)) {
            super.update(g);
            // The indicator is drawn only when the tracker has a positive maximum.
            if (clip.max > 0)
                divider.draw(g);
        }
    }

    /**
     * 描画クリップ領域をコンテンツ領域に設定する。
     *
     * @param g 描画コンテキスト
     */
    private void applyClip(Canvas2 g) {
        // Clips to the content box, then moves the origin to the content corner and up by the
        // scroll offset, so a row drawn at list y appears at y - current. update calls this again
        // after the marquee clip to get this state back.
        GameState.translateGraphics(g);
        g.setClip(contentX - 1, contentY + 1,
                contentWidth + 2, contentHeight - 1 - margin - 1);
        g.translate(contentX, contentY);
        g.translate(0, -clip.current);
    }

    /** スクロール位置・インジケーター・タイトルを毎フレーム更新する。 */
    public final void onTick() {
        // The scroll motion advances before the indicator reads current and max, so the indicator
        // shows this frame's values.
        clip.settle();
        divider.setValue(clip.current, clip.max);
        titleScroll.step();
        // The note marquee waits until its pause count passes 10, then moves by scrollSpeed each
        // tick while offset is below scrollRange. Reaching the range, or not scrolling at all,
        // resets offset and pause. With speed 2 and range 40, motion starts on the 11th tick and
        // the reset comes on the 30th.
        if (descScroll.scrolling) {
            descScroll.pauseTimer++;
            if (descScroll.pauseTimer > 10)
                descScroll.offset += descScroll.scrollSpeed;
            if (descScroll.offset < descScroll.scrollRange)
                return;
        }
        descScroll.offset = 0;
        descScroll.pauseTimer = 0;
        return;
    }

    /** キー入力によるフォーカス移動とサブ画面の切り替えを処理する。 */
    public final void handleLeftInput() {
        boolean move = false;
        // Actions 1 and 3 move focus up and down by one row; each key is cleared once read, so one
        // press moves one row.
        if (GameState.isActionHeld(1)) {
            focus--;
            GameState.clearActionKeys(1);
            move = true;
        } else if (GameState.isActionHeld(3)) {
            focus++;
            GameState.clearActionKeys(3);
            move = true;
        }

        if (GameState.isActionHeld(0) || GameState.isActionHeld(2)) {
            GameScreen2.setSubState((byte) 0);
            GameState.clearActionKeys(0);
            GameState.clearActionKeys(2);
        }

        if (move) {
            // focus goes through clampCoordinate with the last valid index before selectItem uses
            // it to index the list.
            focus = PanelSkin.clampCoordinate(focus,
                    Player.questList.size() - 1, false);
            selectItem(focus);
            if (selected != null) {
                rightBtn = selected.getDefaultButton();
                leftBtn = rightBtn;
            }
            if (GameState.isTouchAllowed()) {
                // The list scrolls so the focused row sits near the middle: focus 5, itemHeight 32
                // and contentHeight 200 ask for position 192 - 100 = 92.
                clip.setPosition((focus + 1) * itemHeight
                        - contentHeight / 2);
            }
        }
        super.handleLeftInput();
    }

    /** タッチ入力を処理する。 */
    public final void updateButtons() {
        clip.updateX();

        if (GameState.pointerClicked
                && Player.questList.size() > 0
                && GameState.isPointerInRect(contentX, contentY,
                        contentWidth, contentHeight)) {
            // The tap is mapped to a list row by adding the scroll offset to the pointer y and
            // removing the top offset used for drawing.
            int offset = GameState.pointerY - contentY + clip.current - (margin << 1);
            // Pointer 50 below contentY, current 70 and margin 8 give offset 104, which is row 3.
            // The offset >= 0 test is needed because integer division would turn offsets from -31
            // to -1 into row 0.
            int clickedRow = offset / itemHeight;
            if (offset >= 0 && clickedRow < Player.questList.size()) {
                // Tapping the focused row opens its detail, while tapping another row only moves
                // focus, so opening a new row takes two taps.
                if (clickedRow == focus) {
                    openDetail();
                } else {
                    focus = clickedRow;
                }
                selectItem(focus);
                rightBtn = selected.getDefaultButton();
            }
            // The click is consumed whether or not it hit a row, so it is not handled again on the
            // next frame.
            GameState.pointerClicked = false;
        }
        super.updateButtons();
    }

    /**
     * 指定行のアイテムを選択してスクロール管理を開始する。
     *
     * @param index 選択する行インデックス
     */
    private void selectItem(int index) {
        // Runs on every focus change and restarts both marquees from the new row's strings; for
        // role 0 rows the title marquee is measured on emptyText alone.
        selected = (Message) Player.questList.get(index);
        if (selected != null) {
            String name = (new StringBuffer(
                    String.valueOf(selected.title))).append(
                    selected.getTypeName()).toString();
            if (selected.role == 0)
                name = Strings.emptyText;
            titleScroll.start(name, Fonts.title);
            descScroll.start(selected.note, Fonts.normal);
        }
    }

    /** アイテム詳細パネルをポップアップ表示する。 */
    private void openDetail() {
        // Builds a new dialog on each call from the current selection and passes it to GameState
        // as the popup.
        MessageDialog detail = new MessageDialog();
        detail.showItemInfo(selected, false);
        GameState.setPopup(detail);
    }

    /** 静的フィールドを解放する。 */
    public static void clears() {
        itemList = null;
        dirty = false;
    }
}
