package app.game;

import com.dorverio.onepiece3.SpriteImage;

// A sprite together with its size and bookkeeping values.
public final class ItemRef
{
    public SpriteImage info;
    public short width;
    public short height;
    public long timestamp;
    public int flags;

    public ItemRef() {
        // -1 marks an entry that holds no sprite yet; the sprite constructor sets 0 instead.
        this.timestamp = -1L;
        this.flags = 0;
    }

    // Wraps a sprite and stores its scaled dimensions.
    public ItemRef(final SpriteImage info) {
        this.timestamp = -1L;
        this.flags = 0;
        this.info = info;
        this.timestamp = 0L;
        // The sizes are truncated to short, so dimensions above 32767 wrap.
        this.width = (short)SpriteImage.scaledWidth(info.image);
        this.height = (short)SpriteImage.scaledHeight(info.image);
    }
}
