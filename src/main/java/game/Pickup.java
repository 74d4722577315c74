/*
 * Models an item dropped in the field. It spawns with a short flight, either a falling arc under
 * gravity or a straight shot toward a given point, and then lies on the ground until it is flown
 * away or expires. update() runs once per frame. When the flight ends it starts a homing move
 * toward lastTarget, or toward a fixed screen point when owner is set, and the item is removed
 * once that move's steps run out or its 60-second lifetime passes. update(Canvas2) draws the icon
 * chosen by kind, a marker once the item has landed, and its name or a countdown stack number.
 * Picking the item up sends its type and kind through PacketSender.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class Pickup extends Character {
    public short iconId;
    public int iconWidth;
    public int wobbleStep;
    public int wobble;
    public int stackCount;
    public long stackTimer;
    public Achievements owner;
    private long startTime;
    private int lifetime;

    /** 吸い込み移動の経過ステップ数とその移動時間 */
    private int moveStep;
    /**
     * Frames left in the spawn flight; zero or below means the item has landed, which turns on the
     * homing check and the landed marker.
     */
    private int flyFrames;
    /**
     * Step count of the homing move; update removes the item once moveStep reaches it.
     */
    private int flyDuration;

    /** 取得表示のカウンタ */
    private int flashTimer;

    /** ドロップ直後の放物線モード（0: 重力落下, 1: 直線投射） */
    private byte arcMode;

    public int landY;

    /**
     * Set when a homing move starts; from then on update moves the item by a fixed velocity and
     * skips the start checks.
     */
    private boolean launched;
    /**
     * Set only by the owner move, which makes posX screen-relative, so update(Canvas2) then draws
     * through drawAt with the camera x added back.
     */
    private boolean snapped = false;

    /** 種別99のアイテムで使うアイコン参照 */
    public static GridRef fallbackSprite;

    /** 縦長画像から作るフレームアニメーション */
    private TiledImage anim = null;
    /**
     * Set once the strip check in drawAt has run on a loaded icon.
     */
    private boolean sizeCached = false;

    static {
        Static.regClass(77);
        cinitclone();
    }

    /**
     * ドロップアイテムを生成する（重力で落下しながら弧を描いて着地する）。
     *
     * @param id 所属するID
     * @param kind アイテムの種別
     * @param label アイテムの表示名
     * @param posX 出現X座標
     * @param posY 出現Y座標
     * @param iconRef アイコンデータのID
     * @param textScheme テキストカラーパレット
     */
    public Pickup(short id, byte kind, String label, int posX, int posY,
                  short iconRef, byte textScheme) {
        this.typeId = id;
        this.kind = kind;
        this.displayName = label;
        // Clamp the spawn point to stay at least 48 pixels inside the tile map on every side,
        // so the arc never starts off-screen.
        if (posX < 48) posX = 48;
        if (posX > GameState.tileMap.pixelWidth - 48) posX = GameState.tileMap.pixelWidth - 48;
        if (posY < 48) posY = 48;
        if (posY > GameState.tileMap.pixelHeight - 48) posY = GameState.tileMap.pixelHeight - 48;
        this.posX = posX;
        this.posY = posY;
        this.iconId = iconRef;
        this.debugColor = textScheme;
        this.iconWidth = -1;
        this.height = -1;
        // Picks a random sideways speed, an upward start speed and a flight length of 5 to 12
        // frames; in this arc mode update adds gravity of 2 per frame.
        this.velocityX = MathUtil.randomSigned(1, 5);
        this.velocityY = -MathUtil.randomInRange(3, 10);
        this.flyFrames = MathUtil.randomInRange(5, 12);
        // Pixels per step, used later when the homing move splits its distance into steps.
        this.speed = 16;
        this.wobbleStep = 4;
        this.startTime = GameState.lastFrameTime;
        // Seconds before update removes the item, counted from startTime.
        this.lifetime = 60;
        this.stunned = false;
        this.arcMode = 0;
    }

    /**
     * ドロップアイテムを生成する（目的地まで直線的に直線投射する）。
     *
     * @param id 所属するID
     * @param kind アイテムの種別
     * @param label アイテムの表示名
     * @param posX 出現X座標
     * @param posY 出現Y座標
     * @param iconRef アイコンデータのID
     * @param textScheme テキストカラーパレット
     * @param destX 直線投射の目的X座標
     * @param destY 直線投射の目的Y座標
     */
    public Pickup(short id, byte kind, String label, int posX, int posY,
                  short iconRef, byte textScheme, int destX, int destY) {
        this.typeId = id;
        this.kind = kind;
        this.displayName = label;
        if (posX < 48) posX = 48;
        if (posX > GameState.tileMap.pixelWidth - 48) posX = GameState.tileMap.pixelWidth - 48;
        if (posY < 48) posY = 48;
        if (posY > GameState.tileMap.pixelHeight - 48) posY = GameState.tileMap.pixelHeight - 48;
        this.posX = posX;
        this.posY = posY;
        this.iconId = iconRef;
        this.debugColor = textScheme;
        this.iconWidth = -1;
        this.height = -1;
        this.speed = 8;
        this.startTime = GameState.lastFrameTime;
        this.lifetime = 60;
        this.stunned = false;
        this.arcMode = 1;
        // The offset is split into equal integer steps of about 8 pixels. If Character.length
        // returns 50 for dx 40 and dy 30, steps is 6 and the velocity is (6, 5), covering 36 by 30
        // over 6 frames.
        int dy = destY - posY;
        int dx = destX - posX;
        // Zero offsets become 1, so a target in line with the spawn point still gives a non-zero
        // offset on that axis.
        if (dy == 0) dy = 1;
        if (dx == 0) dx = 1;
        int dist = Character.length(dx, dy);
        int steps = dist / this.speed;
        // Keeps at least one step, so a target closer than 8 pixels does not cause a division by
        // zero.
        if (steps == 0) steps = 1;
        int vx = dx / steps;
        int vy = dy / steps;
        if (MathUtil.abs(vx) > MathUtil.abs(dx)) vx = dx;
        if (MathUtil.abs(vy) > MathUtil.abs(dy)) vy = dy;
        // The flight lasts exactly the step count, with no gravity because arcMode is 1.
        this.flyFrames = steps;
        this.velocityX = vx;
        this.velocityY = vy;
    }

    /** 画面に描画する。 */
    public final void update(Canvas2 g) {
        if (snapped) {
            /* 所有者への吸い込み中はスクロール位置を加えて描画する */
            int x = GameScreen2.instance.posX + posX;
            // posX became screen-relative when the owner move began in update, which is why the
            // camera x is added here.
            drawAt(g, x, posY);
            return;
        }

        /* アイテムのアイコン画像を表示する */
        GridRef row = walkHorizontal();
        if (row != null && row.definition != null) {
            // iconWidth -1 marks an unmeasured icon; both sizes are read on the first draw that
            // has a loaded image.
            if (this.iconWidth < 0) {
                this.height = GameImage.heightOf(row.definition.image);
                this.iconWidth = GameImage.widthOf(row.definition.image);
            }
            int cy = this.posY;

            /* 着地後（飛行中でないとき）はステータスアイコンを上に重ねる */
            if (this.flyFrames <= 0) {
                // The marker is drawn 4 pixels up and shifted by wobble / 10, so it moves with the
                // aura animation.
                g.drawImage(PanelSkin.statusIcon, this.posX,
                        cy - (this.wobble / 10) - 4, 33);
            }
            if (anim != null) {
                // Frames advance every 3 ticks in a cycle of 10, and steps past the last frame
                // show frame 0: a 4-frame strip shows 0, 1, 2, 3, then frame 0 for six steps.
                int frame = (GameState.frameCounter / 3) % 10;
                if (frame > this.anim.frameCount - 1) frame = 0;
                anim.drawFrame(frame, this.posX, cy, 0, 3, g);
            } else if (this.wobble / 10 != 0) {
                // A non-zero wobble / 10 changes the drawn region's height: wobble -30 draws 3
                // fewer pixels from the bottom.
                g.drawRegion(row.definition, 0, 0, this.iconWidth,
                        this.height + (this.wobble / 10),
                        0, this.posX, cy, 33);
            } else {
                g.drawImage(row.definition, this.posX, cy, 33);
            }
        }

        /* モード1のときはラベル、それ以外はスタック数を表示 */
        if (HudPanel.mode == 1) {
            // Mode 1 draws the name and stack count through drawLabel; otherwise only a positive
            // stack count is drawn, 18 pixels above posY - jumpHeight - height.
            byte saved = 0;
            if (kind == 3) {
                saved = debugColor;
            }
            drawLabel(g, saved, 0);
        } else if (stackCount > 0) {
            String text = (new StringBuffer("( ")).append(stackCount).append(" )").toString();
            PanelSkin.drawGlowText(g, text, posX, posY - jumpHeight - height - 18,
                    2, 6, 7);
        }
    }

    /**
     * 指定座標に描画する。
     *
     * @param g 描画コンテキスト
     * @param x 描画X座標
     * @param y 描画Y座標
     */
    public final void drawAt(Canvas2 g, int x, int y) {
        GridRef row = walkHorizontal();

        /* 縦長の画像はフレーム列とみなしてTiledImageを生成する（初回のみ） */
        if (!sizeCached && row != null && row.definition != null) {
            int barWidth = GameImage.widthOf(row.definition.image);
            int leftHeight = GameImage.heightOf(row.definition.image);
            // An image at least twice as tall as it is wide is treated as a vertical strip of
            // square frames of its width. sizeCached is set only once an icon is found, so the
            // check repeats until one loads.
            if (leftHeight / 2 >= barWidth) {
                anim = new TiledImage(row.definition, barWidth, barWidth);
            }
            sizeCached = true;
        }

        if (row != null && row.definition != null) {
            if (anim != null) {
                int frame = (GameState.frameCounter / 3) % 10;
                if (frame > anim.frameCount - 1) frame = 0;
                anim.drawFrame(frame, x, y, 0, 3, g);
            } else {
                if (this.height == 0) {
                    this.height = GameImage.heightOf(row.definition.image);
                }
                g.drawImage(row.definition, x, y, 3);
            }
        }
    }

    /**
     * スタック数とアイテム名を追加で描画する。
     *
     * @param g 描画コンテキスト
     * @param saved 未使用の値
     * @param phase 描画フェーズ（0のときアイテム名も描く）
     */
    public final void drawLabel(Canvas2 g, byte saved, int phase) {
        // Nothing is drawn while BattleScene reports input blocked for 0.
        if (BattleScene.isInputBlocked((byte) 0)) return;
        if (phase == 0) {
            byte scheme = debugColor;
            Fonts p = PanelSkin.getTextScheme(scheme);
            // The name sits 18 pixels above posY - jumpHeight - height, and the stack count 10
            // pixels higher.
            p.drawString(g, displayName, posX, posY - jumpHeight - height - 18, 2);
        }
        if (stackCount > 0) {
            String text = (new StringBuffer("( ")).append(stackCount).append(" )").toString();
            PanelSkin.drawGlowText(g, text, posX, posY - jumpHeight - height - 28,
                    2, 6, 7);
        }
    }

    /**
     * テキスト情報のみを描画する。
     *
     * @param g 描画コンテキスト
     * @param x 描画X座標
     * @param y 描画Y座標
     */
    public final void drawText(Canvas2 g, int x, int y) {
        PanelSkin.drawColoredText(g, displayName, x + 48, y, 1, debugColor);
    }

    /** 直線投射・吸い込み・消滅タイマーを更新する。 */
    public final void update() {
        // A removed item neither moves nor counts down.
        if (removed) return;

        /* 重力落下と放物線投射の軌跡を積分する */
        if (flyFrames > 0) {
            posX += velocityX;
            posY += velocityY;
            // Only arc mode 0 adds gravity: a start speed of -6 gives steps of -6, -4, -2, 0, 2,
            // so the item rises and then falls.
            if (arcMode == 0) velocityY += 2;
            flyFrames--;
        }

        // This call repeats on every frame while flyFrames stays 0 on stage 8, including during a
        // homing move.
        if (flyFrames == 0 && BattleScene.stageId == 8) {
            TutorialHint.onConfirm(false);
        }

        if (launched) {
            moveStep++;
            // A homing move travels at a fixed velocity for steps + 1 frames and then removes the
            // item.
            posX += velocityX;
            posY += velocityY;
            if (moveStep >= flyDuration) {
                removed = true;
            }
        } else if (flyFrames <= 0) {
            /* 飛行が終わったタイミングで対象への吸い込み移動を開始する */
            if (lastTarget != null) {
                // Aims at the target's vertical middle, half its height above its posY.
                targetX = lastTarget.posX;
                targetY = lastTarget.posY - lastTarget.height / 2;
                int diffX = targetX - posX;
                int diffY = targetY - posY;
                if (diffY == 0) diffY = 1;
                if (diffX == 0) diffX = 1;
                int dist = Character.length(diffX, diffY);
                int steps = dist / this.speed;
                if (steps == 0) steps = 1;
                // Uses the same integer split as the straight-shot constructor, with speed 16 from
                // the arc constructor or 8 from the straight one.
                velocityX = diffX / steps;
                velocityY = diffY / steps;
                if (MathUtil.abs(velocityX) > MathUtil.abs(diffX))
                    velocityX = diffX;
                if (MathUtil.abs(velocityY) > MathUtil.abs(diffY))
                    velocityY = diffY;
                moveStep = 0;
                flyDuration = steps + 1;
                flyFrames = 0;
                launched = true;
            }

            /* 所有者側の画面位置へ吸い込み移動を開始する */
            if (owner != null) {
                // If both lastTarget and owner are set, this block runs second, so its target,
                // velocity and snapped flag replace the first move.
                if (owner.kind == 0) {
                    // Owner kind 0 heads for 40 pixels left of screen center and any other kind
                    // for 100 pixels right of it, both at y 60.
                    targetX = Screen.halfWidth - 40;
                } else {
                    targetX = Screen.halfWidth + 100;
                }
                targetY = 60;
                // Converts posX to screen space by removing the camera x; posY is left unchanged.
                posX = posX - GameScreen2.instance.posX;
                int diffX = targetX - posX;
                int diffY = targetY - posY;
                if (diffY == 0) diffY = 1;
                if (diffX == 0) diffX = 1;
                int dist = Character.length(diffX, diffY);
                int steps = dist / this.speed;
                if (steps == 0) steps = 1;
                velocityX = diffX / steps;
                velocityY = diffY / steps;
                if (MathUtil.abs(velocityX) > MathUtil.abs(diffX))
                    velocityX = diffX;
                if (MathUtil.abs(velocityY) > MathUtil.abs(diffY))
                    velocityY = diffY;
                moveStep = 0;
                flyDuration = steps + 1;
                flyFrames = 0;
                launched = true;
                snapped = true;
            }
        }

        /* 取得表示フラグを一定時間後に戻す */
        if (stunned) {
            // The stunned flag raised by setAction is cleared on the 41st frame after it was set.
            flashTimer++;
            if (flashTimer > 40) {
                stunned = false;
                flashTimer = 0;
            }
        }

        /* 一定時間経過でアイテムを消す */
        if ((GameState.lastFrameTime - startTime) / 1000L >= lifetime) {
            // The lifetime check runs whatever the flight or homing state.
            removed = true;
        }

        /* モード4のときは浮遊アニメを更新する */
        if (TileMap.pathMode == 4) {
            updateAura();
        }

        /* スタック数を一定時間ごとに消費する */
        if (stackCount > 0 && GameState.lastFrameTime - stackTimer > 1000L) {
            // stackTimer moves forward by 1000 rather than being reset, so after a long gap the
            // count drops once per frame until the timer catches up.
            stackCount--;
            stackTimer += 1000L;
        }
    }

    /** アイテムの浮遊アニメを更新する。 */
    public final void updateAura() {
        // A 1-in-40 chance per call picks a new direction at random. The bounds below then keep
        // wobble, which starts at 0 and moves in steps of 4, between -52 and 4.
        if (MathUtil.randomBelow(40) == 0) {
            if (MathUtil.randomBelow(2) == 0) {
                wobbleStep = 4;
            } else {
                wobbleStep = -4;
            }
        }
        if (wobble > 0 && wobbleStep > 0) {
            wobbleStep = -4;
        } else if (wobble < -50 && wobbleStep < 0) {
            wobbleStep = 4;
        }
        wobble += wobbleStep;
    }

    /** プレイヤーがアイテムを拾う。 */
    public final void onTalk() {
        // Picking the item up goes through setAction.
        setAction(2);
    }

    /**
     * アイテムの取得をサーバーへ通知する。
     *
     * @param flags 未使用
     */
    public final void setAction(int flags) {
        if (removed) return;
        PacketSender sender = PacketSender.getInstance();
        // Sends typeId and kind, then sets stunned, which update clears on the 41st frame.
        sender.sendShortByteB(typeId, kind);
        stunned = true;
    }

    /** 静的フィールドを初期化する（処理なし）。 */
    public static void cinitclone() {
    }

    /** 静的フィールドを解放する。 */
    public static void clears() {
        fallbackSprite = null;
    }

    /** アイテム種別に応じたアイコン画像参照を返す。 */
    private GridRef walkHorizontal() {
        // Kinds not listed here return null, and draw and drawAt then skip the icon.
        if (kind == 99) {
            // Kind 99 uses the shared static sprite; the other listed kinds load from a sprite
            // table per kind, each with its own short argument.
            return fallbackSprite;
        }
        if (kind == 3) {
            return Sprites.load(iconId, Sprites.npcs, (short) 3000);
        }
        if (kind == 4) {
            return Sprites.load(iconId, Sprites.monsters, (short) 2000);
        }
        if (kind == 5) {
            return Sprites.load(iconId, Sprites.bodies, (short) 6000);
        }
        if (kind == 7) {
            return Sprites.load(iconId, Sprites.weapons, (short) 6500);
        }
        if (kind == 109) {
            return Sprites.load(iconId, Sprites.titles, (short) 23000);
        }
        return null;
    }
}
