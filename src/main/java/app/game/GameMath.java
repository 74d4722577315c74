/*
 * Integer-only math, random and list helpers that share static tables and one Random. The static
 * initializer runs cinitclone, which fills sinTable and creates the Random. initTables must then
 * be called before cos or angle, because it builds cosTable and tanTable from sinTable. sin and
 * cos fold any angle from 0 to 360 onto the 91-entry tables. angle searches tanTable to invert a
 * direction vector back to degrees. clears drops all tables, so cinitclone and initTables must run
 * again before further use.
 */
package app.game;

import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.ObjectList;

import java.util.Hashtable;
import java.util.Random;

public final class GameMath {
    private static short[] sinTable;
    private static short[] cosTable;
    /**
     * Filled by initTables with (sinTable[i] << 10) / cosTable[i]; angle relies on its entries
     * rising with the index, so a linear search can find the first entry at or above a ratio.
     */
    private static int[] tanTable;
    private static Random random;

    static {
        Static.regClass(71);
        cinitclone();
    }

    /**
     * cosTable[i] is sinTable read backwards, so entry i mirrors entry 90 - i. Entry 90 of
     * cosTable is sinTable[0], which is 0, so tanTable[90] takes the 1000000000 sentinel instead
     * of dividing by zero.
     */
    public static void initTables() {
        cosTable = new short[91];
        tanTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = 1000000000;
            } else {
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    /**
     * Valid only for 0..360 inclusive: 360 maps through 360 - angle to index 0, but a negative
     * angle or one above 360 indexes outside the table, so callers pass values through
     * normalizeAngle first.
     */
    public static int sin(int angle) {
        if (angle >= 0 && angle < 90) return sinTable[angle];
        if (angle >= 90 && angle < 180) return sinTable[180 - angle];
        if (angle >= 180 && angle < 270) return -sinTable[angle - 180];
        return -sinTable[360 - angle];
    }

    /**
     * Same folding as sin with the signs for each quadrant; it reads cosTable, so initTables must
     * already have run.
     */
    public static int cos(int angle) {
        if (angle >= 0 && angle < 90) return cosTable[angle];
        if (angle >= 90 && angle < 180) return -cosTable[180 - angle];
        if (angle >= 180 && angle < 270) return -cosTable[angle - 180];
        return cosTable[360 - angle];
    }

    /**
     * The ratio |dy << 10 / dx| is compared against tanTable, and the first index whose entry
     * reaches it becomes the base angle. For dx = 10, dy = 10 the ratio is 1024; tanTable[44] is
     * 711*1024/737 = 987, which is too small, and tanTable[45] is 1024, so the result is 45.
     */
    public static int angle(int dx, int dy) {
        if (dx != 0) {
            int absI = Math.abs((dy << 10) / dx);
            int index = 0;
            while (true) {
                if (index <= 90) {
                    if (tanTable[index] < absI) {
                        index++;
                        continue;
                    }
                    break;
                }
                // No entry reached the ratio. Only a ratio above the tanTable[90] sentinel gets
                // here, and it falls back to 0 degrees.
                index = 0;
                break;
            }
            // The base angle is mirrored into the quadrant given by the signs: dx = -10, dy = 10
            // gives 180 - 45 = 135, and dx = 10, dy = -10 gives 360 - 45 = 315.
            if (dy >= 0 && dx < 0) index = 180 - index;
            if (dy < 0 && dx < 0) index += 180;
            if (dy < 0 && dx >= 0) index = 360 - index;
            return index;
        }
        // A vertical vector with dy > 0 is 90; dy <= 0, including the zero vector, is 270.
        return dy > 0 ? 90 : 270;
    }

    /**
     * Results lie in 0..360, so they can go straight into sin and cos. For example, 725 becomes 5,
     * -30 becomes 360 + (-30) = 330, and -360 becomes 360 + 0 = 360.
     */
    public static int normalizeAngle(int angle) {
        if (angle >= 360) angle %= 360;
        if (angle < 0) angle = 360 + angle % 360;
        return angle;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int nextInt(int bound) {
        // Bounds of 0 or 1 return 0 without consuming a value from the Random, which would reject
        // a non-positive bound.
        if (bound <= 1) return 0;
        return random.nextInt(bound);
    }

    /**
     * The result is in -(bound-1)..bound-1 and never 0. With bound 1 or less, bound 2 is used,
     * so the result is -1 or 1.
     */
    public static int nextNonZero(int bound) {
        if (bound <= 1) bound = 2;
        int r = 0;
        // A draw of 0 is retried. A second coin draw decides the sign, so positive and negative
        // results are equally likely.
        while (r == 0) {
            r = random.nextInt(bound);
            if (nextInt(2) == 0) r = -r;
        }
        return r;
    }

    /**
     * The magnitude is drawn from min..max-1, and then the sign flips with even odds. With max <=
     * min the span becomes one value, so (3, 3) yields 3 or -3.
     */
    public static int randomSignedInRange(int min, int max) {
        if (max <= min) max = min + 1;
        int r = min + random.nextInt(max - min);
        if (nextInt(2) == 0) r = -r;
        return r;
    }

    /**
     * Half-open range min..max-1. For example, (1, 11) yields 1 to 10, and a collapsed range such
     * as (5, 5) always yields 5.
     */
    public static int randomInRange(int min, int max) {
        if (max <= min) max = min + 1;
        return min + random.nextInt(max - min);
    }

    /**
     * Newton iteration on integers that stops once consecutive estimates differ by at most 1.
     * Tracing 100: 50, 26, 14, 10, 10, so the result is 10.
     */
    public static int sqrt(int value) {
        if (value <= 0) return 0;
        int r = (value + 1) / 2;
        int old;
        do {
            old = r;
            r = r / 2 + value / (r * 2);
        } while (Math.abs(old - r) > 1);
        return r;
    }

    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }

    // === Save/Load ===
    public static void saveData(String key, byte[] data) {
        // Save failures are swallowed, so callers get no signal that the record was not written.
        try {
            GameMidlet.saveRecord(key, data);
        } catch (Exception ignored) {
        }
    }

    public static byte[] loadData(String key) {
        return GameMidlet.loadRecord(key);
    }

    // === Quicksort for Actor list ===
    public static void sortEntries(ObjectList list) {
        // Sorts in place by ascending Actor.sortKey. Every element must be an Actor, or the cast
        // fails inside quicksort.
        quicksort(list, 0, list.size() - 1);
    }

    /**
     * The last element of each range is the pivot. An exception is printed and stops sorting of
     * that subrange only.
     */
    private static void quicksort(ObjectList list, int low, int high) {
        if ((high - low) > 0) {
            try {
                Actor e = (Actor) list.get(high);
                int pivot = partition(list, low, high, e.sortKey);
                quicksort(list, low, pivot - 1);
                quicksort(list, pivot + 1, high);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static int partition(ObjectList list, int low, int high, int pivot) {
        // i walks up from low to an element whose key is >= pivot. j then walks down toward index
        // 0, not toward low, until it finds a key <= pivot. Once the scans cross, the pivot at
        // high is swapped into place at i, and i is returned as its final index.
        int i = low - 1;
        int j = high;
        try {
            while (true) {
                i++;
                if (((Actor) list.get(i)).sortKey >= pivot) {
                    while (j > 0) {
                        j--;
                        if (((Actor) list.get(j)).sortKey <= pivot) break;
                    }
                    if (i >= j) {
                        swap(list, i, high);
                        return i;
                    }
                    swap(list, i, j);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return i;
    }

    /**
     * Elements with equal keys are left where they are, which keeps them from moving needlessly.
     * ObjectList.set takes the object first and the index second.
     */
    private static void swap(ObjectList list, int i, int j) {
        Object saved = list.get(j);
        if (((Actor) list.get(j)).sortKey != ((Actor) list.get(i)).sortKey) {
            list.set(list.get(i), j);
            list.set(saved, i);
        }
    }

    /**
     * True only when name begins with exactly "SUB_image"; a name shorter than 9 characters is
     * always false.
     */
    public static boolean isSubImage(String name) {
        if (name.length() >= 9) {
            String sub = name.substring(0, 9);
            if (sub.compareTo("SUB_image") == 0) return true;
        }
        return false;
    }

    // === Time formatting ===
    public static String formatDuration(int hours) {
        // Whole-unit division picks the largest unit. 1500 gives "1 " plus daysUnit, 120 gives "2
        // " plus hoursUnit, and 60 stays "60 " plus minutesUnit because the middle test is
        // strictly greater than 60.
        if (hours >= 1440) {
            return new StringBuffer(String.valueOf(hours / 1440)).append(" ").append(Strings.daysUnit).toString();
        }
        if (hours > 60) {
            return new StringBuffer(String.valueOf(hours / 60)).append(" ").append(Strings.hoursUnit).toString();
        }
        return new StringBuffer(String.valueOf(hours)).append(" ").append(Strings.minutesUnit).toString();
    }

    /**
     * Each fighter is a box whose origin is bubbleX, bubbleY, with bubbleTime as width and
     * bubbleSize as height. The four cases accept every combination of one box's x lying inside
     * the other's horizontal span and one box's y lying inside the other's vertical span. Tests on
     * a's y use strict bounds, tests on b's y are inclusive, and all x tests are inclusive.
     */
    public static boolean intersects(Fighter a, Fighter b) {
        int ax1 = a.bubbleX;
        int ay1 = a.bubbleY;
        int aw = a.bubbleTime;
        int ah = a.bubbleSize;
        int bx1 = b.bubbleX;
        int by1 = b.bubbleY;
        int bw = b.bubbleTime;
        int bh = b.bubbleSize;

        if ((ax1 >= bx1 && ax1 <= bx1 + bw && ay1 > by1 && ay1 < by1 + bh) ||
            (bx1 >= ax1 && bx1 <= ax1 + aw && by1 >= ay1 && by1 <= ay1 + ah) ||
            (ax1 >= bx1 && ax1 <= bx1 + bw && by1 >= ay1 && by1 <= ay1 + ah) ||
            (bx1 >= ax1 && bx1 <= ax1 + aw && ay1 > by1 && ay1 < by1 + bh)) {
            return true;
        }
        return false;
    }

    /**
     * The static initializer does not run again, so cinitclone and initTables must be called
     * before any other method is used.
     */
    public static void clears() {
        sinTable = null;
        cosTable = null;
        tanTable = null;
        random = null;
    }

    public static void cinitclone() {
        sinTable = new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
            178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
            350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
            512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
            658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
            784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
            887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
            962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
            1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };
        new Hashtable<>();
        // cosTable and tanTable are not built here; initTables still has to run.
        random = new Random();
    }
}
