/*
 * A map object that plays a frame sequence from a SpriteSheet2 looked up by id in a shared cache.
 * On a cache miss, loadFrames caches an empty sheet and requests the real one from the server;
 * parse later decodes the reply and replaces the cache entry. onShow advances frameTick and, at
 * the last frame, applies the rule chosen by loopMode. update draws each part of the current
 * frame, tinted by the colour tuple stored under the part's key. Until the sheet has a palette,
 * onShow looks the sheet up in the cache again every 51 calls.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import game2.com.dorverio.onepiece.Util;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation extends MapObject {

    private SpriteSheet2 sheet;
    private int frameIndex = 0;
    private boolean playing = true;
    private int loopMode;
    private int loopCount;
    private long lastTime;
    private int startFrame = -1;
    private int endFrame = -1;
    private int idleTicks;

    /**
     * The spec fields, in order, are: tileX, the sheet id stored in tileY, two tile coordinates
     * multiplied by TileMap.tileSize, x and y draw offsets, loopMode and loopCount. Fewer than
     * eight fields, or a non-numeric field, makes this throw.
     */
    public SpriteAnimation(String spec) {
        this.kind = 1;
        String[] parts = Util.split(spec, ";");
        this.tileX = Short.parseShort(parts[0]);
        this.tileY = Short.parseShort(parts[1]);
        this.posX = Integer.parseInt(parts[2]) * TileMap.tileSize;
        this.posY = Integer.parseInt(parts[3]) * TileMap.tileSize;
        this.drawOffsetX = Integer.parseInt(parts[4]);
        this.jumpHeight = Integer.parseInt(parts[5]);
        this.loopMode = Integer.parseInt(parts[6]);
        this.loopCount = Integer.parseInt(parts[7]);
        this.viewRangeX = 70;
        this.hitHeight = 70;
        this.spawnDelay = this.posY;
        this.sheet = this.loadFrames(this.tileY);
        this.lastTime = GameCanvas.lastTime;
        this.playing = true;
    }

    public void update(Graphics2 g) {
        // Nothing is drawn while the sheet is still loading (no palette) or while playback is
        // paused between passes.
        if (this.sheet == null || this.sheet.palette == null || !this.playing) {
            return;
        }
        short frame = this.sheet.indices[this.frameTick];
        int length = this.sheet.frames[frame].parts.length;
        for (int partIndex = 0; partIndex < length; partIndex++) {
            ColorTuple tint;
            // Parts whose key has no entry in the sheet's colour table are skipped.
            if ((tint = (ColorTuple) this.sheet.entries.get(
                    new StringBuffer().append(this.sheet.frames[frame].parts[partIndex].key).toString())) == null) {
                continue;
            }
            g.drawTinted(this.sheet.palette, tint.red, tint.green, tint.blue, tint.alpha, 0,
                    this.posX + this.drawOffsetX + this.sheet.frames[frame].parts[partIndex].offsetX,
                    this.posY + this.jumpHeight + this.sheet.frames[frame].parts[partIndex].offsetY, 0);
        }
    }

    public void onShow() {
        if (this.sheet != null && this.sheet.palette != null) {
            if (this.frameTick >= this.sheet.indices.length - 1) {
                // Mode 0 hides the sprite for loopCount - 1 calls and then replays it; with
                // loopCount 3, calls 1 and 2 stay paused and call 3 restarts. Mode 1 loops at
                // once. Mode 2 pauses and restarts, checking every fifth frame, once more than
                // loopCount whole seconds have passed since lastTime. Mode 3 holds the last frame.
                // Mode 4 rewinds only when MathUtil.randomBelow(loopCount) returns 0.
                switch (this.loopMode) {
                    case 0:
                        this.frameIndex++;
                        this.playing = false;
                        if (this.frameIndex >= this.loopCount) {
                            this.frameIndex = 0;
                            this.playing = true;
                            this.frameTick = 0;
                            return;
                        }
                        return;
                    case 1:
                        this.frameTick = 0;
                        return;
                    case 2:
                        this.playing = false;
                        if (GameCanvas.frameCounter % 5 == 0
                                && (GameCanvas.lastTime - this.lastTime) / 1000L > this.loopCount) {
                            this.lastTime = GameCanvas.lastTime;
                            this.frameTick = 0;
                            this.playing = true;
                            return;
                        }
                        return;
                    case 3:
                        return;
                    case 4:
                        if (MathUtil.randomBelow(this.loopCount) == 0) {
                            this.frameTick = 0;
                            if (this.startFrame >= 0
                                    && MathUtil.randomBelow(this.endFrame) == 0
                                    && this.moveTowardX()) {
                                return;
                            }
                        }
                        return;
                }
                return;
            }
            this.frameTick++;
            return;
        }
        this.idleTicks++;
        if (this.idleTicks > 50) {
            this.idleTicks = 0;
            this.sheet = this.loadFrames(this.tileY);
        }
    }

    /**
     * The cache key is the id as decimal text. A miss stores an empty sheet at once, so the
     * request goes out once per id for as long as that entry stays in the cache.
     */
    private SpriteSheet2 loadFrames(short id) {
        SpriteSheet2 sheet;
        if ((sheet = (SpriteSheet2) SpriteSheet2.cache.get(
                new StringBuffer().append(id).toString())) == null) {
            sheet = new SpriteSheet2();
            ServerPacketSender.getInstance().sendRequestShort(id);
            SpriteSheet2.cache.put(new StringBuffer(String.valueOf(id)).toString(), sheet);
        }
        return sheet;
    }

    /**
     * The layout is a short id, a short body length, the body bytes, and then all remaining bytes
     * as a second array. Any exception is swallowed and null is returned, which leaves the empty
     * placeholder sheet in the cache.
     */
    public static SpriteSheet2 parse(byte[] bytes, boolean flag) {
        SpriteSheet2 sheet = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(in);
            short id = data.readShort();
            short len = data.readShort();
            byte[] body = new byte[len];
            data.read(body);
            ByteArrayInputStream bodyIn = new ByteArrayInputStream(body);
            DataInputStream bodyData = new DataInputStream(bodyIn);
            byte[] rest = new byte[data.available()];
            data.read(rest);
            sheet = new SpriteSheet2(bodyData, rest);
            SpriteSheet2.cache.put(new StringBuffer(String.valueOf(id)).toString(), sheet);
        } catch (Exception ex) {
        }
        return sheet;
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }

    static {
        Static.regClass(36);
        cinitclone();
    }
}
