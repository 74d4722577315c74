/*
 * An ItemEntry built with category byte 5 and its id passed as two fields. It carries extra
 * coloured text lines and an icon from Sprites.bodies, and it draws a count over that icon.
 */
package game;

import com.dorverio.onepiece2.Canvas2;

public final class Prompt extends ItemEntry
{
  public Prompt(byte kindByte, short id, String name)
  {
    super((byte)5, id, id, name, (byte)0);
    this.sortKey = 2;
    this.kind = 1;
    this.displayName = name;
  }

  public final void addLineWithColor(String line, byte color, byte style)
  {
    // Extra lines are stored with id -1.
    this.lines.add(new ItemInfo(-1, 0, line, color, style));
  }

  public final void drawIcon(Canvas2 canvas, int x, int y, int anchor)
  {
    super.drawIcon(canvas, x, y, anchor);
    drawCount(canvas, x, y, anchor);
  }

  /**
   * Returns null when the sprite load throws; the exception is only printed.
   */
  public final GridRef getFrame()
  {
    GridRef gridRef = null;
    try
    {
      gridRef = Sprites.load(this.iconId, Sprites.bodies, (short)6000);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return gridRef;
  }
}
