/*
 * Integer math helpers for the game. Trigonometry works on whole degrees and values scaled by
 * 1024. The static block builds only the sine table, so initTables must run before cos or
 * atan2Deg, which read cosTable and tanTable. The class also provides random picks over a shared
 * Random, an integer square root, a quicksort of actors by sortY, record-store passthroughs and
 * small text helpers. clears nulls every table and the Random.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameMidlet;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil
{
  // sine of 0..90 degrees, scaled by 1024
  private static short[] sinTable;
  /**
   * Filled by initTables as the mirror of sinTable. It stays null until then.
   */
  private static short[] cosTable;
  /**
   * Tangent per degree scaled by 1024. For example, entry 45 is (724<<10)/724 = 1024.
   */
  private static int[] tanTable;
  private static Random random;

  static
  {
    // Registers with id 71 and builds the sine table as soon as the class loads.
    Static.regClass(71);
    cinitclone();
  }

  public static void cinitclone()
  {
    short[] table = new short[91];
    table[1] = 18;
    table[2] = 36;
    table[3] = 54;
    table[4] = 71;
    table[5] = 89;
    table[6] = 107;
    table[7] = 125;
    table[8] = 143;
    table[9] = 160;
    table[10] = 178;
    table[11] = 195;
    table[12] = 213;
    table[13] = 230;
    table[14] = 248;
    table[15] = 265;
    table[16] = 282;
    table[17] = 299;
    table[18] = 316;
    table[19] = 333;
    table[20] = 350;
    table[21] = 367;
    table[22] = 384;
    table[23] = 400;
    table[24] = 416;
    table[25] = 433;
    table[26] = 449;
    table[27] = 465;
    table[28] = 481;
    table[29] = 496;
    table[30] = 512;
    table[31] = 527;
    table[32] = 543;
    table[33] = 558;
    table[34] = 573;
    table[35] = 587;
    table[36] = 602;
    table[37] = 616;
    table[38] = 630;
    table[39] = 644;
    table[40] = 658;
    table[41] = 672;
    table[42] = 685;
    table[43] = 698;
    table[44] = 711;
    table[45] = 724;
    table[46] = 737;
    table[47] = 749;
    table[48] = 761;
    table[49] = 773;
    table[50] = 784;
    table[51] = 796;
    table[52] = 807;
    table[53] = 818;
    table[54] = 828;
    table[55] = 839;
    table[56] = 849;
    table[57] = 859;
    table[58] = 868;
    table[59] = 878;
    table[60] = 887;
    table[61] = 896;
    table[62] = 904;
    table[63] = 912;
    table[64] = 920;
    table[65] = 928;
    table[66] = 935;
    table[67] = 943;
    table[68] = 949;
    table[69] = 956;
    table[70] = 962;
    table[71] = 968;
    table[72] = 974;
    table[73] = 979;
    table[74] = 984;
    table[75] = 989;
    table[76] = 994;
    table[77] = 998;
    table[78] = 1002;
    table[79] = 1005;
    table[80] = 1008;
    table[81] = 1011;
    table[82] = 1014;
    table[83] = 1016;
    table[84] = 1018;
    table[85] = 1020;
    table[86] = 1022;
    table[87] = 1023;
    table[88] = 1023;
    table[89] = 1024;
    table[90] = 1024;
    sinTable = table;
    new Hashtable<>();
    random = new Random();
  }

  /**
   * Must run after cinitclone, since it reads sinTable. It also runs again after any call to
   * clears.
   */
  public static void initTables()
  {
    cosTable = new short[91];
    tanTable = new int[91];
    for (int i = 0; i <= 90; i++)
    {
      cosTable[i] = sinTable[(90 - i)];
      // cos 90 is sinTable[0] = 0, so entry 90 gets a large sentinel instead of dividing by zero.
      if (cosTable[i] == 0)
        tanTable[i] = 1000000000;
      else
        tanTable[i] = (sinTable[i] << 10) / cosTable[i];
    }
  }

  /**
   * Expects deg in 0..360. An angle outside that range, such as -10, indexes past the table and
   * throws, so callers should pass it through normalizeAngle first.
   */
  public static int sin(int deg)
  {
    if ((deg >= 0) && (deg < 90))
      return sinTable[deg];
    // Folds each quadrant onto 0..90. For example, sin(150) = sinTable[30] = 512 and sin(200) =
    // -sinTable[20] = -350.
    if ((deg >= 90) && (deg < 180))
      return sinTable[(180 - deg)];
    if ((deg >= 180) && (deg < 270))
      return -sinTable[(deg - 180)];
    return -sinTable[(360 - deg)];
  }

  /**
   * Uses the same folding as sin, with the cosine's signs. For example, cos(120) = -cosTable[60] =
   * -sinTable[30] = -512.
   */
  public static int cos(int deg)
  {
    if ((deg >= 0) && (deg < 90))
      return cosTable[deg];
    if ((deg >= 90) && (deg < 180))
      return -cosTable[(180 - deg)];
    if ((deg >= 180) && (deg < 270))
      return -cosTable[(deg - 180)];
    return cosTable[(360 - deg)];
  }

  // angle in degrees of the vector (dx, dy), looked up in the tangent table
  public static int atan2Deg(int dx, int dy)
  {
    int result;
    if (dx != 0)
    {
      // The ratio is taken as an absolute value, scaled by 1024 to match tanTable. The quadrant is
      // restored below from the signs of dx and dy.
      int tan = Math.abs((dy << 10) / dx);
      int angle = 0;
      // Picks the smallest degree whose tangent reaches the ratio. The sentinel in entry 90
      // ensures a match for any steep ratio.
      for (int i = 0; i <= 90; i++)
      {
        if (tanTable[i] >= tan)
        {
          angle = i;
          break;
        }
      }
      result = angle;
      // Example: dx=-10, dy=10 gives ratio 1024 and first match 45, and this branch turns it into
      // 135. For dx>0 and dy<0 the result becomes 360 minus the angle.
      if ((dy >= 0) && (dx < 0))
        result = 180 - result;
      if ((dy < 0) && (dx < 0))
        result += 180;
      if ((dy >= 0) || (dx < 0))
        return result;
      result = 360 - result;
    }
    else
      result = dy > 0 ? 90 : 270;
    // dx=0 is decided by the sign of dy alone, and dy=0 also yields 270.
    return result;
  }

  /**
   * For example, 725 becomes 5 and -30 becomes 330. -360 becomes 360, which sin and cos accept
   * because they index it as 0.
   */
  public static int normalizeAngle(int angle)
  {
    if (angle >= 360)
      angle %= 360;
    if (angle < 0)
      angle = 360 + angle % 360;
    return angle;
  }

  public static int abs(int v)
  {
    if (v < 0)
      return -v;
    return v;
  }

  /**
   * Returns a value in 0..range-1. Ranges of 1 or less return 0 without touching the Random.
   */
  public static int randomBelow(int range)
  {
    if (range <= 1)
      return 0;
    return random.nextInt(range);
  }

  /**
   * Yields a non-zero value in -(maxAbs-1)..maxAbs-1. A maxAbs of 1 or less is raised to 2, so the
   * result is always ±1 in that case.
   */
  public static int randomNonZero(int maxAbs)
  {
    if (maxAbs <= 1)
      maxAbs = 2;
    int value = 0;
    while (value == 0)
    {
      value = random.nextInt(maxAbs);
      if (randomBelow(2) == 0)
        value = -value;
    }
    return value;
  }

  /**
   * Picks from [min, max), then negates half the time. For example, (3,5) gives ±3 or ±4.
   */
  public static int randomSigned(int min, int max)
  {
    if (max <= min)
      max = min + 1;
    int value = min + random.nextInt(max - min);
    if (randomBelow(2) == 0)
      value = -value;
    return value;
  }

  /**
   * Half-open range [min, max). When max ≤ min, min is returned.
   */
  public static int randomInRange(int min, int max)
  {
    if (max <= min)
      max = min + 1;
    return min + random.nextInt(max - min);
  }

  public static int sqrt(int value)
  {
    if (value <= 0)
      return 0;
    // Newton iteration. For value=100 the guesses go 50, 26, 14, 10, 10, and the loop stops once
    // two guesses differ by at most 1.
    int guess = (value + 1) / 2;
    int old;
    do
    {
      old = guess;
      guess = guess / 2 + value / (guess * 2);
    }
    while (Math.abs(old - guess) > 1);
    return guess;
  }

  public static int manhattanDistance(int x1, int y1, int x2, int y2)
  {
    return abs(x1 - x2) + abs(y1 - y2);
  }

  public static void saveBytes(String recordStore, byte[] data)
  {
    try
    {
      GameMidlet.saveRecord(recordStore, data);
    }
    catch (Exception localException)
    {
    }
  }

  public static byte[] loadBytes(String recordStore)
  {
    return GameMidlet.loadRecord(recordStore);
  }

  /**
   * Sorts the list in place by ascending sortY, which requires every element to be a Character.
   */
  public static void sort(ActorList list)
  {
    quickSort(list, 0, list.size() - 1);
  }

  private static void quickSort(ActorList list, int lo, int hi)
  {
    if (hi - lo <= 0)
      return;
    try
    {
      // The last element of the subrange is the pivot. A failed cast or lookup prints the stack
      // trace and leaves that subrange unsorted.
      Character pivot = (Character)list.get(hi);
      int p = partition(list, lo, hi, pivot.sortY);
      quickSort(list, lo, p - 1);
      quickSort(list, p + 1, hi);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  private static int partition(ActorList list, int lo, int hi, int pivotZ)
  {
    // i scans upward for an element not below the pivot, and j scans downward from hi for one not
    // above it. Pairs found this way are swapped until the scans cross.
    int i = lo - 1;
    int j = hi;
    try
    {
      while (true)
      {
        i++;
        if (((Character)list.get(i)).sortY >= pivotZ)
        {
          while (j > 0)
          {
            j--;
            if (((Character)list.get(j)).sortY <= pivotZ)
              break;
          }
          // Once the scans cross, the pivot moves to i, which becomes its final position and is
          // returned for the recursion.
          if (i >= j)
          {
            swap(list, i, hi);
            return i;
          }
          swap(list, i, j);
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return i;
  }

  private static void swap(ActorList list, int left, int right)
  {
    Object tmp = list.get(right);
    // Equal keys are left in place, since exchanging them would not change the sort order.
    if (((Character)list.get(right)).sortY != ((Character)list.get(left)).sortY)
    {
      list.set(list.get(left), right);
      list.set(tmp, left);
    }
  }

  /**
   * True only when the first nine characters are exactly "SUB_image". Shorter names return false.
   */
  public static boolean isSubImage(String name)
  {
    if (name.length() >= 9)
    {
      String tag = name.substring(0, 9);
      if (tag.compareTo("SUB_image") == 0)
        return true;
    }
    return false;
  }

  /**
   * Uses integer division. For example, 3000 gives 2 days and 150 gives 2 hours. Exactly 60 falls
   * through and is shown in minutes.
   */
  public static String formatTime(int minutes)
  {
    if (minutes >= 1440)
      return String.valueOf(minutes / 1440) + " " + Strings.day;
    if (minutes > 60)
      return String.valueOf(minutes / 60) + " " + Strings.hour;
    return String.valueOf(minutes) + " " + Strings.minute;
  }

  /**
   * Treats labelX/labelY as the top-left corner, labelTimer as the width and labelHeight as the
   * height. Each test checks whether one box's left edge falls inside the other's horizontal span
   * and one top edge falls inside the other's vertical span.
   */
  public static boolean rectsOverlap(Hero a, Hero b)
  {
    int ax = a.labelX;
    int ay = a.labelY;
    int aw = a.labelTimer;
    int ah = a.labelHeight;
    int bx = b.labelX;
    int by = b.labelY;
    int bw = b.labelTimer;
    int bh = b.labelHeight;
    if ((ax >= bx) && (ax <= bx + bw) && (ay > by) && (ay < by + bh))
      return true;
    if ((bx >= ax) && (bx <= ax + aw) && (by >= ay) && (by <= ay + ah))
      return true;
    if ((ax >= bx) && (ax <= bx + bw) && (by >= ay) && (by <= ay + ah))
      return true;
    if ((bx >= ax) && (bx <= ax + aw) && (ay > by) && (ay < by + bh))
      return true;
    return false;
  }

  /**
   * After this runs, sin, cos, atan2Deg and the random helpers throw NullPointerException until
   * cinitclone and initTables run again.
   */
  public static void clears()
  {
    sinTable = null;
    cosTable = null;
    tanTable = null;
    random = null;
  }
}
