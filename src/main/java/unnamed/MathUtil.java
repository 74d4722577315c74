/*
 * Provides integer-only maths and small helpers: sine, cosine and arctangent in whole degrees from
 * lookup tables in 1024ths, random-number helpers, an integer square root, sorting of Actor lists
 * by collisionX, record storage pass-throughs, time formatting and an overlap test. cinitclone
 * builds the sine table and the random source. initTables must run after it, because it derives
 * the cosine and tangent tables that cos and atan2 read. clears drops every table and the random
 * source, so cinitclone and initTables must run again before further use.
 */
package unnamed;

import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.ObjectList;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil
{
	/**
	 * Sine of each whole degree from 0 to 90 in 1024ths: entry 30 is 512 and entry 90 is 1024.
	 */
	private static short[] sinTable;
	private static short[] cosTable;
	/**
	 * Tangent of each degree times 1024, in ascending order, searched by atan2.
	 */
	private static int[] invTable;
	private static Random random;

	static 
	{
		Static.regClass(71);
		MathUtil.cinitclone();
	}
	
	public static void cinitclone()
	{
		sinTable = new short[91];
		sinTable[1] = 18;
		sinTable[2] = 36;
		sinTable[3] = 54;
		sinTable[4] = 71;
		sinTable[5] = 89;
		sinTable[6] = 107;
		sinTable[7] = 125;
		sinTable[8] = 143;
		sinTable[9] = 160;
		sinTable[10] = 178;
		sinTable[11] = 195;
		sinTable[12] = 213;
		sinTable[13] = 230;
		sinTable[14] = 248;
		sinTable[15] = 265;
		sinTable[16] = 282;
		sinTable[17] = 299;
		sinTable[18] = 316;
		sinTable[19] = 333;
		sinTable[20] = 350;
		sinTable[21] = 367;
		sinTable[22] = 384;
		sinTable[23] = 400;
		sinTable[24] = 416;
		sinTable[25] = 433;
		sinTable[26] = 449;
		sinTable[27] = 465;
		sinTable[28] = 481;
		sinTable[29] = 496;
		sinTable[30] = 512;
		sinTable[31] = 527;
		sinTable[32] = 543;
		sinTable[33] = 558;
		sinTable[34] = 573;
		sinTable[35] = 587;
		sinTable[36] = 602;
		sinTable[37] = 616;
		sinTable[38] = 630;
		sinTable[39] = 644;
		sinTable[40] = 658;
		sinTable[41] = 672;
		sinTable[42] = 685;
		sinTable[43] = 698;
		sinTable[44] = 711;
		sinTable[45] = 724;
		sinTable[46] = 737;
		sinTable[47] = 749;
		sinTable[48] = 761;
		sinTable[49] = 773;
		sinTable[50] = 784;
		sinTable[51] = 796;
		sinTable[52] = 807;
		sinTable[53] = 818;
		sinTable[54] = 828;
		sinTable[55] = 839;
		sinTable[56] = 849;
		sinTable[57] = 859;
		sinTable[58] = 868;
		sinTable[59] = 878;
		sinTable[60] = 887;
		sinTable[61] = 896;
		sinTable[62] = 904;
		sinTable[63] = 912;
		sinTable[64] = 920;
		sinTable[65] = 928;
		sinTable[66] = 935;
		sinTable[67] = 943;
		sinTable[68] = 949;
		sinTable[69] = 956;
		sinTable[70] = 962;
		sinTable[71] = 968;
		sinTable[72] = 974;
		sinTable[73] = 979;
		sinTable[74] = 984;
		sinTable[75] = 989;
		sinTable[76] = 994;
		sinTable[77] = 998;
		sinTable[78] = 1002;
		sinTable[79] = 1005;
		sinTable[80] = 1008;
		sinTable[81] = 1011;
		sinTable[82] = 1014;
		sinTable[83] = 1016;
		sinTable[84] = 1018;
		sinTable[85] = 1020;
		sinTable[86] = 1022;
		sinTable[87] = 1023;
		sinTable[88] = 1023;
		sinTable[89] = 1024;
		sinTable[90] = 1024;
		new Hashtable();
		random = new Random();
	}

	public static void initTables()
	{
		cosTable = new short[91];
		invTable = new int[91];
		for(int i = 0; i <= 90; i++)
		{
			cosTable[i] = sinTable[90 - i];
			// cosTable[90] is sinTable[0], which is zero, so a large sentinel stands in for the
			// infinite tangent and ends atan2's search at 90.
			if(cosTable[i] == 0)
				invTable[i] = 0x3b9aca00;
			else
				invTable[i] = (sinTable[i] << 10) / (int)cosTable[i];
		}

	}

	/**
	 * Folds the angle into the first quadrant and sets the sign. The angle must lie in 0..360,
	 * because anything outside indexes past the 91-entry table.
	 */
	public static int sin(int angle)
	{
		if(angle >= 0 && angle < 90)
			return sinTable[angle];
		if(angle >= 90 && angle < 180)
			return sinTable[180 - angle];
		if(angle >= 180 && angle < 270)
			return -sinTable[angle - 180];
		else
			return -sinTable[360 - angle];
	}

	public static int cos(int angle)
	{
		if(angle >= 0 && angle < 90)
			return cosTable[angle];
		if(angle >= 90 && angle < 180)
			return -cosTable[180 - angle];
		if(angle >= 180 && angle < 270)
			return -cosTable[angle - 180];
		else
			return cosTable[360 - angle];
	}

	/**
	 * Finds the smallest degree whose tangent reaches |y/x| by linear search, then moves it to the
	 * right quadrant from the signs. Example: x=-10, y=10 gives a ratio of 1024, first reached at
	 * index 45, so the result is 180-45 = 135. With x=0 the answer is 90 for positive y and 270
	 * otherwise, including y=0.
	 */
	public static int atan2(int x, int y)
	{
		int returnTarget = 0;
		if(x != 0)
		{
			int ratio = Math.abs((y << 10) / x);
			int index = 0;
			do
			{
				// Reached only when the ratio exceeds even the sentinel; the base angle then falls
				// back to 0.
				if(index > 90)
				{
					returnTarget = 0;
					break;
				}
				if(invTable[index] < ratio)
				{
					index++;
					continue;
				}
				returnTarget = index;
				break;
			} while(true);
			if(y >= 0 && x < 0)
				returnTarget = 180 - returnTarget;
			if(y < 0 && x < 0)
				returnTarget += 180;
			if(y < 0 && x >= 0)
				returnTarget = 360 - returnTarget;
		} else
		if(y > 0)
			returnTarget = 90;
		else
			returnTarget = 270;
		return returnTarget;
	}

	/**
	 * -30 becomes 360 + (-30) = 330, and 725 becomes 5. A negative multiple of 360 yields 360,
	 * which sin and cos still accept.
	 */
	public static int normalizeAngle(int angle)
	{
		if(angle >= 360)
			angle = angle % 0x168;
		if(angle < 0)
			angle = 360 + angle % 0x168;
		return angle;
	}

	public static int abs(int value)
	{
		if(value < 0)
			value = -value;
		return value;
	}

	/**
	 * Returns 0..upper-1, and returns 0 for any upper of 1 or less instead of passing it to
	 * Random.
	 */
	public static int nextIntBelow(int upper)
	{
		return upper <= 1 ? 0 : random.nextInt(upper);
	}

	/**
	 * Draws until the value is nonzero; an upper bound of 1 or less is treated as 2, so the
	 * result is 1 or -1.
	 */
	public static int nextNonZero(int upper)
	{
		if(upper <= 1)
			upper = 2;
		// For larger bounds the result is any nonzero value from -(upper-1) to upper-1, drawn
		// again whenever a zero comes up.
		int value = 0;
		do
		{
			if(value != 0)
				break;
			value = random.nextInt(upper);
			if(nextIntBelow(2) == 0)
				value = -value;
		} while(true);
		return value;
	}

	/**
	 * The magnitude is lower..upper-1 and is negated half the time; an empty or reversed range
	 * collapses to just lower.
	 */
	public static int randomSigned(int lower, int upper)
	{
		if(upper <= lower)
			upper = lower + 1;
		int value = lower + random.nextInt(upper - lower);
		if(nextIntBelow(2) == 0)
			value = -value;
		return value;
	}

	/**
	 * Returns lower..upper-1; if upper is not above lower, the result is always lower.
	 */
	public static int randomRange(int lower, int upper)
	{
		if(upper <= lower)
			upper = lower + 1;
		return lower + random.nextInt(upper - lower);
	}

	/**
	 * Newton's iteration starting from (value+1)/2, stopping once two estimates differ by at most
	 * one, so the result can be off by one. Example: 100 goes 50, 26, 14, 10, 10 and returns 10.
	 */
	public static int sqrt(int value)
	{
		if(value <= 0)
			return 0;
		int previous;
		int i;
		for(i = (value + 1) / 2; Math.abs((previous = i) - (i = i / 2 + value / (i * 2))) > 1; );
		return i;
	}

	public static int manhattanDistance(int x1, int y1, int x2, int y2)
	{
		return abs(x1 - x2) + abs(y1 - y2);
	}

	/**
	 * Storage failures are swallowed, so the caller gets no sign that a save did not happen.
	 */
	public static void saveData(String s, byte[] buf)
	{
		try
		{
			GameMidlet.saveRecord(s, buf);
		} catch(Exception ex) { }
	}

	public static byte[] loadData(String key)
	{
		return GameMidlet.loadRecord(key);
	}

	/**
	 * Sorts the list in place by ascending collisionX; every element must be an Actor.
	 */
	public static void sortList(ObjectList list)
	{
		quickSort(list, 0, list.size() - 1);
	}

	private static void quickSort(ObjectList list, int lo0, int hi0)
	{
		// Any exception during sorting is printed, and the range is left partly sorted.
		try
		{
			if(hi0 - lo0 <= 0)
				return;
			// The last element is the pivot. After partitioning it sits at middle, so both
			// recursive calls leave it out.
			Actor pivotActor = (Actor)list.get(hi0);
			int middle = partition(list, lo0, hi0, pivotActor.collisionX);
			quickSort(list, lo0, middle - 1);
			quickSort(list, middle + 1, hi0);
			return;
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static int partition(ObjectList list, int lt, int rt, int pivot)
	{
		int left = lt - 1;
		int right = rt;
		try
		{
			do
			{
				// The left scan stops at rt at the latest, because the pivot itself is not less
				// than the pivot.
				do
					left++;
				while(((Actor)list.get(left)).collisionX < pivot);
				do
				{
					if(right <= 0)
						break;
					right--;
					if(((Actor)list.get(right)).collisionX <= pivot)
						break;
				} while(true);
				if(left < right)
				{
					swapElements(list, left, right);
					continue;
				} else
				{
					// Once the scans cross, the pivot moves into its final slot at left, which is
					// returned.
					swapElements(list, left, rt);
					break;
				}
			} while(true);
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return left;
	}

	private static void swapElements(ObjectList list, int first, int second)
	{
		Object obj = list.get(second);
		// Elements with equal keys are not moved, which saves writes without changing the order by
		// key.
		if(((Actor)list.get(second)).collisionX == ((Actor)list.get(first)).collisionX)
		{
			return;
		} else
		{
			list.set(list.get(first), second);
			list.set(obj, first);
			return;
		}
	}

	public static boolean isSubImage(String s)
	{
		if(s.length() >= 9)
		{
			String s1 = s.substring(0, 9);
			if(s1.compareTo("SUB_image") == 0)
				return true;
		}
		return false;
	}

	/**
	 * 1440 or more gives whole days, 61..1439 gives whole hours, and 60 or less gives minutes. For
	 * example, 1500 reads as 1 days unit and 150 as 2 hours unit.
	 */
	public static String formatTime(int minutes)
	{
		if(minutes >= 1440)
			return (new StringBuffer(String.valueOf(minutes / 1440))).append(" ").append(Strings.daysUnit).toString();
		if(minutes > 60)
			return (new StringBuffer(String.valueOf(minutes / 60))).append(" ").append(Strings.hoursUnit).toString();
		else
			return (new StringBuffer(String.valueOf(minutes))).append(" ").append(Strings.minutesUnit).toString();
	}

	/**
	 * Check if two rectangles overlap.
	 */
	public static boolean rectsOverlap(Mob a, Mob b)
	{
		// labelX and labelY serve as the top-left corner, and labelTimer and labelSize as the
		// width and height.
		int ax1 = a.labelX, ay1 = a.labelY;
		int awidth = a.labelTimer, aheight = a.labelSize;
		int bx1 = b.labelX, by1 = b.labelY;
		int bwidth = b.labelTimer, bheight = b.labelSize;
		// Each clause pairs one box's left x falling inside the other's horizontal span with one
		// box's top y falling inside the other's vertical span.
		if((ax1 >= bx1 && ax1 <= bx1 + bwidth && ay1 > by1 && ay1 < by1 + bheight)
		|| (bx1 >= ax1 && bx1 <= ax1 + awidth && by1 >= ay1 && by1 <= ay1 + aheight)
		|| (ax1 >= bx1 && ax1 <= bx1 + bwidth && by1 >= ay1 && by1 <= ay1 + aheight)
		|| (bx1 >= ax1 && bx1 <= ax1 + awidth && ay1 > by1 && ay1 < by1 + bheight))
			return true;
		else
			return false;
	}

	public static void clears()
	{
		sinTable = null;
		cosTable = null;
		invTable = null;
		random = null;
	}
}
