/*
 * Plays a looping sprite effect at a map position, built from a semicolon-separated record. Sprite
 * data comes from DataTable.sharedCache, keyed by the sprite id. A missing id gets an empty
 * placeholder cached and one request sent to the server, and parseSprite later stores the decoded
 * table under the same key. updateAndDraw draws every part of the current frame, while reset
 * advances one frame per call and, on the last frame, applies the loop rule chosen by loopMode;
 * until the image set arrives, reset re-reads the cache every 51 ticks.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation extends MapTrigger {
    private DataTable sprite;
    private int loopsDone = 0;
    private boolean drawEnabled = true;
    private int loopMode;
    private int loopLimit;
    private long lastCycleTime;
    private int chainSource = -1;
    private int chainTarget = -1;
    private int idleTicks;

    /**
     * Fields by position: tile x, sprite id, x and y in tiles (scaled by tileSize), pixel offsets,
     * loop mode and loop limit. A record with fewer than eight fields or non-numeric text throws.
     */
    public SpriteAnimation(String data) {
        this.state5 = 1;
        String[] spriteData = FontLoader.split(data, ";");
        this.tileX = Short.parseShort(spriteData[0]);
        this.tileY = Short.parseShort(spriteData[1]);
        this.posX = Integer.parseInt(spriteData[2]) * TileMap.tileSize;
        this.posY = Integer.parseInt(spriteData[3]) * TileMap.tileSize;
        this.offsetX = Integer.parseInt(spriteData[4]);
        this.offsetY = Integer.parseInt(spriteData[5]);
        this.loopMode = Integer.parseInt(spriteData[6]);
        this.loopLimit = Integer.parseInt(spriteData[7]);
        this.boundsWidth = 70;
        this.boundsHeight = 70;
        this.anchorY = this.posY;
        this.sprite = this.loadSprite(this.tileY);
        this.lastCycleTime = GameCanvas.lastTickTime;
        this.drawEnabled = true;
    }

    public final void updateAndDraw(Canvas2 canvas) {
        if (this.sprite == null || this.sprite.imageSet == null || !this.drawEnabled) {
            return;
        }

        // frameIndex selects a code, the code selects a group, and each part's key names the image
        // region drawn at position plus offset plus the part's own offset; parts with no region
        // are skipped.
        short frameIndex = this.sprite.codes[this.frameIndex];
        int entryCount = this.sprite.groups[frameIndex].parts.length;

        for (int i = 0; i < entryCount; i++) {
            StepData stepData = (StepData) this.sprite.entriesByName.get(this.sprite.groups[frameIndex].parts[i].key + "");
            if (stepData != null) {
                canvas.drawRegion(this.sprite.imageSet,
                        stepData.startX, stepData.startY,
                        stepData.endX, stepData.endY, 0,
                        this.posX + this.offsetX + this.sprite.groups[frameIndex].parts[i].x,
                        this.posY + this.offsetY + this.sprite.groups[frameIndex].parts[i].y,
                        0);
            }
        }

    }

    public final void reset() {
        if (this.sprite != null && this.sprite.imageSet != null) {
            // Mode 0 holds hidden on the last frame: with loopLimit 3 it counts 1 and 2 while
            // hidden, then at 3 restarts visible at frame 0.
            if (this.frameIndex >= this.sprite.codes.length - 1) {
                switch (this.loopMode) {
                    case 0:
                        ++this.loopsDone;
                        this.drawEnabled = false;
                        if (this.loopsDone >= this.loopLimit) {
                            this.loopsDone = 0;
                            this.drawEnabled = true;
                            this.frameIndex = 0;
                        }
                        break;
                    case 1:
                        this.frameIndex = 0;
                        break;
                    case 2:
                        this.drawEnabled = false;
                        // Checked only on every fifth frame; restarts once more than loopLimit
                        // whole seconds have passed since the last cycle.
                        if (GameCanvas.frameCounter % 5 == 0 && (GameCanvas.lastTickTime - this.lastCycleTime) / 1000L > this.loopLimit) {
                            this.lastCycleTime = GameCanvas.lastTickTime;
                            this.frameIndex = 0;
                            this.drawEnabled = true;
                        }
                        break;
                    // Mode 3 and any unlisted mode stay on the last frame.
                    case 3:
                    default:
                        return;
                    case 4:
                        // Restarts only when nextInt(loopLimit) returns 0 on this tick;
                        // chainTriggered is then called only when chainSource is not negative and
                        // a second roll on chainTarget returns 0.
                        if (GameMath.nextInt(this.loopLimit) != 0) {
                            return;
                        }

                        this.frameIndex = 0;
                        if (this.chainSource < 0 || GameMath.nextInt(this.chainTarget) != 0 || !this.chainTriggered()) {
                            return;
                        }
                }
            } else {
                ++this.frameIndex;
            }
        } else {
            ++this.idleTicks;
            if (this.idleTicks > 50) {
                this.idleTicks = 0;
                // Because the placeholder stays cached, this only picks up whatever parseSprite
                // has stored since, and no second request is sent.
                this.sprite = this.loadSprite(this.tileY);
            }
        }
    }

    private DataTable loadSprite(short id) {
        DataTable table = (DataTable) DataTable.sharedCache.get(id + "");
        if (table == null) {
            table = new DataTable();
            ServerPacketSender.getInstance().sendShortG(id);
            DataTable.sharedCache.put(id + "", table);
        }

        return table;
    }

    /**
     * Layout: id short, part block length short, that many part bytes, then all remaining bytes as
     * frame data. Any failure returns null and leaves the cache as it was.
     */
    public static DataTable parseSprite(byte[] data, boolean skipIndex) {
        DataTable sprite = null;

        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            short id = input.readShort();
            short partSize = input.readShort();
            byte[] partData = new byte[partSize];
            input.read(partData);
            DataInputStream partInput = new DataInputStream(new ByteArrayInputStream(partData));
            byte[] frameData = new byte[input.available()];
            input.read(frameData);
            sprite = new DataTable(partInput, frameData);
            DataTable.sharedCache.put(id + "", sprite);
        } catch (Exception e) {
        }

        return sprite;
    }

    public static void clears() {
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(36);
        cinitclone();
    }
}
