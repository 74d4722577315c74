/*
 * Holds one slot's kind, id, count and a level capped at count, and derives a display name from
 * the kind: kind 1 takes the Enemy template's name for the id, kind 2 indexes kindNames by id, and
 * other kinds keep the empty name. kindNames is filled by the static initializer and emptied by
 * clears.
 */
package game;

public final class ItemSlot
{
  public byte kind;
  public short itemId;
  public short count;
  public short level;
  public String name = "";

  public static String[] kindNames;

  public static void cinitclone()
  {
    kindNames = new String[] { "aa", "bb", "cc", "dd", "ee", "ff", "gg", "hh", "jj" };
  }

  public ItemSlot(byte type) {
    kind = type;
  }

  public final void set(short id, short total, short current) {
    itemId = id;
    count = total;
    level = current;
    if (level > count) {
      level = count;
    }
    if (kind == 1) {
      name = Enemy.getTemplate((int) id).name;
    } else if (kind == 2)
      name = kindNames[id];
  }

  public final void refreshName()
  {
    if (kind == 1)
      name = Enemy.getTemplate((int) itemId).name;
  }

  public static void clears()
  {
    kindNames = null;
  }

  static
  {
    Static.regClass(44);
    cinitclone();
  }
}
