/*
 * A world object that plays a frame animation fetched by id and drawn at a tile position. The
 * constructor parses a semicolon-separated description and asks loadAnimation for the shared
 * MapData, which starts as an empty placeholder in MapData.registry and triggers one server
 * request. parseAnimation later stores the decoded data under the same key, and tick's periodic
 * reload picks it up. Once data exists, tick advances animTick to the last sequence entry and then
 * applies the restart policy chosen by mode. render draws every part of the current frame's group.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.TextStyle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite extends WorldObject {
    /**
     * Shared MapData from MapData.registry; it has no data until parseAnimation registers a loaded
     * copy and a later reload fetches it.
     */
    private MapData animation;
    private int loopCount;
    private boolean playing;
    private int mode;
    /**
     * Its meaning depends on mode: end ticks to wait in mode 0, seconds in mode 2, the bound
     * passed to MathUtil.nextIntBelow in mode 4.
     */
    private int loopLimit;
    private long lastLoopTime;
    private int startFrame;
    private int endFrame;
    private int reloadTicks;

    public AnimatedSprite(final String s) {
        this.loopCount = 0;
        this.playing = true;
        this.startFrame = -1;
        this.endFrame = -1;
        this.state7 = 1;
        // Needs at least eight fields: grid x, grid y (also the animation id), tile column, tile
        // row, x offset, y offset, playback mode and loop limit.
        final String[] parts = TextStyle.split(s, ";");
        this.gridX = Short.parseShort(parts[0]);
        this.gridY = Short.parseShort(parts[1]);
        // Tile coordinates become pixels, e.g. column 3 with a tileSize of 16 gives x 48.
        this.x = Integer.parseInt(parts[2]) * TileMap.tileSize;
        this.y = Integer.parseInt(parts[3]) * TileMap.tileSize;
        this.offsetX = Integer.parseInt(parts[4]);
        this.jumpHeight = Integer.parseInt(parts[5]);
        this.mode = Integer.parseInt(parts[6]);
        this.loopLimit = Integer.parseInt(parts[7]);
        this.hitRadiusX = 70;
        this.height = 70;
        this.collisionX = this.y;
        this.animation = this.loadAnimation(this.gridY);
        // Starts the mode 2 timer at construction, so the first pause is measured from when the
        // sprite was built.
        this.lastLoopTime = PirateWarCanvas.frameTime;
        this.playing = true;
    }

    public final void render(final Graphics2 graphics2) {
        if (this.animation == null || this.animation.data == null || !this.playing) {
            return;
        }
        // animTick indexes the frame sequence, and each entry names a group whose parts are drawn
        // together as one frame.
        final short n = this.animation.indices[this.animTick];
        for (int length = this.animation.groups[n].parts.length, i = 0; i < length; ++i) {
            final ImageRegion region;
            // Region ids are looked up by their decimal string, and a part whose region is missing
            // is skipped.
            if ((region = (ImageRegion)this.animation.itemsByKey.get(new StringBuffer().append(this.animation.groups[n].parts[i].regionId).toString())) != null) {
                graphics2.drawRegion(this.animation.data, region.x, region.y, region.width, region.height, 0, this.x + this.offsetX + this.animation.groups[n].parts[i].offsetX, this.y + this.jumpHeight + this.animation.groups[n].parts[i].offsetY, 0);
            }
        }
    }

    public final void tick() {
        if (this.animation != null && this.animation.data != null) {
            // Only the last sequence entry triggers the mode logic; every earlier tick just
            // advances one frame.
            if (this.animTick >= this.animation.indices.length - 1) {
                switch (this.mode) {
                    case 0: {
                        // pause for loopLimit cycles before replaying
                        ++this.loopCount;
                        this.playing = false;
                        // Example with loopLimit 3: the sprite is hidden on the first two end
                        // ticks and restarts at frame 0 on the third, because render draws nothing
                        // while playing is false. A limit of 0 or 1 restarts on the first end
                        // tick.
                        if (this.loopCount >= this.loopLimit) {
                            this.loopCount = 0;
                            this.playing = true;
                            this.animTick = 0;
                        }
                        break;
                    }
                    case 1: {
                        this.animTick = 0;
                        break;
                    }
                    case 2: {
                        // pause for loopLimit seconds before replaying
                        this.playing = false;
                        // Checked only on every fifth frame, and the integer division means
                        // loopLimit 2 needs at least 3000 ms since the last restart.
                        if (PirateWarCanvas.frameCounter % 5 == 0 && (PirateWarCanvas.frameTime - this.lastLoopTime) / 1000L > this.loopLimit) {
                            this.lastLoopTime = PirateWarCanvas.frameTime;
                            this.animTick = 0;
                            this.playing = true;
                        }
                        break;
                    }
                    case 3: {
                        // Mode 3 stays on the final frame and keeps drawing it.
                        break;
                    }
                    case 4: {
                        // restart at random intervals
                        if (MathUtil.nextIntBelow(this.loopLimit) == 0) {
                            this.animTick = 0;
                            if (this.startFrame >= 0 && MathUtil.nextIntBelow(this.endFrame) == 0) {
                                this.moveHorizontal();
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else {
                ++this.animTick;
            }
        }
        else if (++this.reloadTicks > 50) {
            this.reloadTicks = 0;
            this.animation = this.loadAnimation(this.gridY);
        }
    }

    private MapData loadAnimation(final short n) {
        MapData mapData;
        // On a miss, an empty MapData is registered before returning, so later calls for the same
        // id find it and send no second request.
        if ((mapData = (MapData)MapData.registry.get(new StringBuffer().append(n).toString())) == null) {
            final short n2 = n;
            mapData = new MapData();
            GamePacketSender.getInstance().requestAnimationData(n2);
            MapData.registry.put(new StringBuffer(String.valueOf(n)).toString(), mapData);
        }
        return mapData;
    }

    /**
     * Expects a short animation id, a short descriptor length, that many descriptor bytes, and the
     * remaining bytes as image data; the descriptor stream and the remainder go to MapData's
     * constructor. Any exception, such as a truncated buffer or a negative length, returns null
     * and leaves the registry unchanged.
     */
    public static MapData parseAnimation(final byte[] buffer, final boolean b) {
        MapData loaded = null;
        try {
            final ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            final DataInputStream in2 = new DataInputStream(in);
            final short animationId = in2.readShort();
            final byte[] descriptor = new byte[in2.readShort()];
            in2.read(descriptor);
            final ByteArrayInputStream in3 = new ByteArrayInputStream(descriptor);
            final DataInputStream in4 = new DataInputStream(in3);
            final byte[] rest = new byte[in2.available()];
            in2.read(rest);
            final MapData mapData = new MapData(in4, rest);
            // Replacing the placeholder under the same key is what lets tick's periodic reload
            // find the data.
            MapData.registry.put(new StringBuffer(String.valueOf(animationId)).toString(), loaded = mapData);
        }
        catch (Exception ex) {}
        return loaded;
    }

    public static void clears() {
    }

    static {
        Static.regClass(36);
        cinitclone();
    }

    public static void cinitclone() {
    }
}
