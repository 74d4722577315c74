/*
 * Places a server-described animation in the world and steps through its frames. The constructor
 * parses a semicolon-separated spec, and loadSprite returns the cached PackedData for the type or
 * caches an empty one and requests the data. decodeSprite later replaces that cache entry with
 * decoded data. onTick advances frameIndex and applies the play mode at the last frame, while
 * update draws every part of the current frame group from the shared palette. An entry whose
 * palette is still null counts as not loaded, and onTick calls loadSprite again after more than 50
 * such ticks so it picks up a replacement stored by decodeSprite.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class AnimatedSprite extends WorldObject
{
  private PackedData animation;
  private int loopCount = 0;

  private boolean playing = true;
  private int playMode;
  private int repeatCount;
  private long lastCycle;
  private int targetFrame = -1;
  private int nextFrame = -1;

  private int idleTicks;

  public static void cinitclone()
  {
  }

  /**
   * Fields in order: mapX, typeId2, tile x, tile y, x draw offset, y draw offset (kept in
   * jumpHeight), play mode and repeat count; tile coordinates are scaled by TileMap.tileSize, so
   * with 24-pixel tiles "3;12;4;7;0;-10;1;0" starts at (96, 168).
   */
  public AnimatedSprite(String spec) {
    state2 = 1;

    String[] fields = Fonts.split(spec, ";");

    mapX = Short.parseShort(fields[0]);
    typeId2 = Short.parseShort(fields[1]);
    posX = (Integer.parseInt(fields[2]) * TileMap.tileSize);
    posY = (Integer.parseInt(fields[3]) * TileMap.tileSize);
    drawOffsetX = Integer.parseInt(fields[4]);
    jumpHeight = Integer.parseInt(fields[5]);
    playMode = Integer.parseInt(fields[6]);
    repeatCount = Integer.parseInt(fields[7]);

    halfWidth = 70;
    height = 70;

    spawnY = posY;

    animation = loadSprite(typeId2);

    // lastCycle starts at the current frame time, so play mode 2 waits a full interval before its
    // first restart.
    lastCycle = GameState.lastFrameTime;
    playing = true;
  }

  public final void update(Canvas2 graphics)
  {
    if ((animation == null) || (animation.palette == null) || (!playing)) {
      return;
    }

     // indexes maps frameIndex to a frame group; each slot of the group names a region by its
     // kind, as a decimal string key, and gives an offset from the sprite position.
     short groupIndex = animation.indexes[frameIndex];
     int partCount = animation.groups[groupIndex].slots.length;

     for (int i = 0; i < partCount; i++) {
       ByteQuintet region;
       // Slots whose kind has no region entry are skipped rather than drawn.
       if ((region = (ByteQuintet)animation.entries.get(new StringBuffer().append(animation.groups[groupIndex].slots[i].kind).toString())) == null)
       {
         continue;
       }

       graphics.drawRegion(animation.palette, region.first, region.second, region.third, region.fourth, 0, posX + drawOffsetX + animation.groups[groupIndex].slots[i].posX, posY + jumpHeight + animation.groups[groupIndex].slots[i].posY, 0);
     }
   }

   public final void onTick()
   {
     if ((animation == null) || (animation.palette == null)) {
       idleTicks += 1;
       if (idleTicks > 50) {
         idleTicks = 0;
         animation = loadSprite(typeId2);
       }
     } else {
       // At the last frame the play mode decides what happens, and the return after the switch
       // keeps frameIndex from passing the end.
       if (frameIndex >= animation.indexes.length - 1) {
         switch (playMode) {
         // Mode 0: each tick at the end raises loopCount and stops drawing until loopCount reaches
         // repeatCount, then playback restarts at frame 0; with repeatCount 3 that is two hidden
         // ticks and a restart on the third.
         case 0:
           loopCount += 1;
           playing = false;
           if (loopCount >= repeatCount) {
             loopCount = 0;
             playing = true;
             frameIndex = 0;
           }
           return;
         // Mode 1 loops straight back to frame 0.
         case 1:
           frameIndex = 0;
           break;
         // Mode 2: hidden at the end and checked only on every fifth frameCounter value; it
         // restarts once the elapsed time divided by 1000 exceeds repeatCount, so with repeatCount
         // 2 an elapsed 2999 gives 2 and waits, while 3000 gives 3 and restarts.
         case 2:
           playing = false;
           if ((GameState.frameCounter % 5 != 0) || ((GameState.lastFrameTime - lastCycle) / 1000L <= repeatCount))
           {
             break;
           }

           lastCycle = GameState.lastFrameTime;
           frameIndex = 0;
           playing = true;

           break;
         // Mode 3 holds the last frame.
         case 3:
           break;
         case 4:
           // Mode 4 restarts from frame 0 on a tick where MathUtil.randomBelow(repeatCount)
           // returns 0, and otherwise holds the last frame.
           if (MathUtil.randomBelow(repeatCount) == 0) {
             frameIndex = 0;
             if ((targetFrame < 0) || (MathUtil.randomBelow(nextFrame) != 0) || 
               (!isVisible()))
             {
               break;
             }
           }

           break;
         }

         return;
       }

       frameIndex += 1;
     }
   }

   /**
    * The empty placeholder is cached before any reply arrives, so later calls for the same type
    * return it without sending another request.
    */
   private PackedData loadSprite(short objectType)
   {
     PackedData spriteData;
     if ((spriteData = (PackedData)PackedData.cache.get(new StringBuffer().append(objectType).toString())) == null) {
       spriteData = new PackedData();
       PacketSender.getInstance().sendShortG(objectType);
       PackedData.cache.put(new StringBuffer(String.valueOf(objectType)).toString(), spriteData);
     }

     return spriteData;
   }

   /**
    * Layout: a short type id, a short metadata length, that many metadata bytes, then every
    * remaining byte as the palette. If anything throws, null is returned and the cache entry is
    * left unchanged.
    */
   public static PackedData decodeSprite(byte[] rawData, boolean cache)
   {
     PackedData spriteData = null;
     try
     {
       ByteArrayInputStream byteStream = new ByteArrayInputStream(rawData);
       DataInputStream dataStream = new DataInputStream(byteStream);
       short objectType = dataStream.readShort();

       byte[] metaData = new byte[dataStream.readShort()];
       dataStream.read(metaData);

       ByteArrayInputStream metaStream = new ByteArrayInputStream(metaData);
       DataInputStream metaInput = new DataInputStream(metaStream);
       byte[] palette = new byte[dataStream.available()];
       dataStream.read(palette);

       spriteData = new PackedData(metaInput, palette);
       PackedData.cache.put(new StringBuffer(String.valueOf(objectType)).toString(), spriteData);
     }
     catch (Exception ex)
     {
     }

     return spriteData;
   }

   public static void clears()
   {
   }

   static {
     Static.regClass(36);
     cinitclone();
   }
 }
