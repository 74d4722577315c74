/*
 * Provides degree-based fixed-point trigonometry, shared random-number helpers, an integer square
 * root, record storage through GameMidlet, an in-place quicksort of Actor lists by spawnDelay, and
 * small text, time and rectangle checks. The trig methods read tables scaled by 1024: sinTable is
 * filled when the class loads, but cosTable and invTable exist only after initTables runs, so cos
 * and atan2 need that call first. Every random helper draws from the one Random made in
 * cinitclone. After clears, trig and random calls throw until cinitclone and initTables run again.
 */
package game2;

import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.ObjectList;

import java.util.Hashtable;
import java.util.Random;

public final class MathUtil
{
    // sine of 0..90 degrees, scaled by 1024
    private static short[] sinTable;
    /**
     * Cosine of 0..90 degrees scaled by 1024, built by initTables as the mirror of sinTable.
     */
    private static short[] cosTable;
    // tangent of 0..90 degrees, scaled by 1024
    private static int[] invTable;
    private static Random random;

    static
    {
        Static.regClass(71);
        cinitclone();
    }

    public static void cinitclone()
    {
        sinTable=new short[]{0,18,36,54,71,89,107,125,143,160,178,195,213,230,248,265,282,299,316,333,350,367,384,400,416,433,449,465,481,496,512,527,543,558,573,587,602,616,630,644,658,672,685,698,711,724,737,749,761,773,784,796,807,818,828,839,849,859,868,878,887,896,904,912,920,928,935,943,949,956,962,968,974,979,984,989,994,998,1002,1005,1008,1011,1014,1016,1018,1020,1022,1023,1023,1024,1024};
        new Hashtable<>();
        random=new Random();
    }

    public static void initTables()
    {
        cosTable=new short[91];
        invTable=new int[91];

        // All 91 entries are filled, since cos(i) is sin(90-i) and the tangent needs both.
        for(int i=0;i<=90;++i)
        {
            cosTable[i]=sinTable[90-i];

            // At 90 degrees cosTable[90] is sinTable[0], which is 0, so a large value stands in
            // for the tangent and lets the atan2 search always find an entry.
            if(cosTable[i]==0)
            {
                invTable[i]=1000000000;
            }
            else
            {
                // Tangent scaled by 1024; for example at 45 degrees (724<<10)/724 gives 1024, that
                // is 1.0.
                invTable[i]=(sinTable[i]<<10)/cosTable[i];
            }
        }
    }

    /**
     * Expects angle in 0..360 and folds each quadrant onto the 0..90 table, e.g. 120 reads
     * sinTable[60] = 887; values outside that range reach the last branch and can index past the
     * table, so pass them through normalizeAngle first.
     */
    public static int sin(int angle)
    {
        if(angle>=0&&angle<90)
        {
            return sinTable[angle];
        }

        if(angle>=90&&angle<180)
        {
            return sinTable[180-angle];
        }

        if(angle>=180&&angle<270)
        {
            return -sinTable[angle-180];
        }

        return -sinTable[360-angle];
    }

    /**
     * Same quadrant folding as sin with cosine signs, e.g. 120 gives -cosTable[60] = -sinTable[30]
     * = -512.
     */
    public static int cos(int angle)
    {
        if(angle>=0&&angle<90)
        {
            return cosTable[angle];
        }

        if(angle>=90&&angle<180)
        {
            return -cosTable[180-angle];
        }

        if(angle>=180&&angle<270)
        {
            return -cosTable[angle-180];
        }

        return cosTable[360-angle];
    }

    /**
     * Takes x before y and returns whole degrees 0..359 counter-clockwise from the positive x
     * axis; x of 0 gives 90 for positive y and 270 otherwise, including y of 0.
     */
    public static int atan2(int x,int y)
    {
        if(x!=0)
        {
            // The ratio is |y/x| scaled by 1024, the same scale as invTable, so x=100, y=100 gives
            // 1024.
            int ratio=(y<<10)/x;
            ratio=Math.abs(ratio);
            int angle=0;

            // Picks the first degree whose tangent reaches the ratio, so the angle rounds up to
            // the next whole degree; a ratio of 1024 stops at 45, and ratios beyond every finite
            // tangent stop at the 90 entry.
            for(int i=0;i<=90;++i)
            {
                if(invTable[i]>=ratio)
                {
                    angle=i;
                    break;
                }
            }

            // Maps the first-quadrant angle to the right quadrant: x=-100, y=100 gives 180-45 =
            // 135, both negative gives 225, and negative y with positive x gives 315.
            if(y>=0&&x<0)
            {
                angle=180-angle;
            }

            if(y<0&&x<0)
            {
                angle=angle+180;
            }

            if(y<0&&x>=0)
            {
                angle=360-angle;
            }

            return angle;
        }

        if(y>0)
        {
            return 90;
        }

        return 270;
    }

    /**
     * Brings angles into 0..359 by remainder, e.g. 725 gives 5 and -30 gives 330; -360 gives 360,
     * which sin and cos still accept through their last branch.
     */
    public static int normalizeAngle(int angle)
    {
        if(angle>=360)
        {
            angle%=360;
        }

        if(angle<0)
        {
            angle=360+angle%360;
        }

        return angle;
    }

    public static int abs(int a)
    {
        if(a<0)
        {
            return -a;
        }

        return a;
    }

    /**
     * Returns 0..limit-1, and 0 for any limit of 1 or less without drawing from the generator.
     */
    public static int randomBelow(int limit)
    {
        if(limit<=1)
        {
            return 0;
        }

        return random.nextInt(limit);
    }

    /**
     * Result lies in -(range-1)..range-1 excluding 0; a range of 1 or less acts as 2, giving 1
     * or -1.
     */
    public static int randomNonZero(int range)
    {
        if(range<=1)
        {
            range=2;
        }

        int val=0;

        // Zero draws are retried, so with range 2 the loop ends only once nextInt returns 1; the
        // sign then comes from a second draw.
        while(val==0)
        {
            val=random.nextInt(range);

            if(randomBelow(2)==0)
            {
                val=-val;
            }
        }

        return val;
    }

    /**
     * The magnitude comes from min..max-1 and the sign is flipped half the time, so (3,5) yields
     * 3, 4, -3 or -4; when max is not above min the result is plus or minus min.
     */
    public static int randomSigned(int min,int max)
    {
        if(max<=min)
        {
            max=min+1;
        }

        int val=min+random.nextInt(max-min);

        if(randomBelow(2)==0)
        {
            val=-val;
        }

        return val;
    }

    /**
     * Lower bound inclusive, upper exclusive: (1,11) yields 1..10, and a collapsed range yields
     * min.
     */
    public static int randomRange(int min,int max)
    {
        if(max<=min)
        {
            max=min+1;
        }

        return min+random.nextInt(max-min);
    }

    /**
     * Newton iteration that stops once two successive guesses differ by at most 1, so the result
     * can sit below the true root: for 10 the guesses run 5, 3, 2 and 2 is returned.
     */
    public static int sqrt(int value)
    {
        if(value<=0)
        {
            return 0;
        }

        int previous;
        int guess=(value+1)/2;

        do
        {
            previous=guess;
            guess=guess/2+value/(2*guess);
        }
        while(Math.abs(previous-guess)>1);

        return guess;
    }

    public static int manhattanDistance(int x1,int y1,int x2,int y2)
    {
        return abs(x1-x2)+abs(y1-y2);
    }

    /**
     * Any exception from GameMidlet.saveRecord is swallowed, so a failed write returns with no
     * sign of failure.
     */
    public static void saveBytes(String name,byte[] data)
    {
        try
        {
            GameMidlet.saveRecord(name,data);
        }
        catch(Exception e)
        {
        }
    }

    public static byte[] loadBytes(String name)
    {
        return GameMidlet.loadRecord(name);
    }

    /**
     * Sorts in place by ascending Actor.spawnDelay; an empty list passes right = -1 and returns at
     * once.
     */
    public static void sort(ObjectList list)
    {
        MathUtil.quickSort(list,0,list.size()-1);
    }

    /**
     * Uses the last element of the range as pivot; a range of one or no elements returns, and an
     * exception, such as a non-Actor element, is printed and leaves that range as it stands.
     */
    private static void quickSort(ObjectList list,int left,int right)
    {
        if(right-left<=0)
        {
            return;
        }

        try
        {
            Object obj=list.get(right);
            int pivotValue=((Actor)obj).spawnDelay;
            int pivot=MathUtil.partition(list,left,right,pivotValue);
            MathUtil.quickSort(list,left,pivot-1);
            MathUtil.quickSort(list,pivot+1,right);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The left scan stops at or before the pivot slot because the pivot's own value meets the >=
     * test; elements out of order are swapped until the scans meet, then the pivot moves to
     * leftPtr, which is returned as its final index.
     */
    private static int partition(ObjectList list,int left,int right,int pivot)
    {
        int leftPtr=left-1;
        int rightPtr=right;

        try
        {
            while(true)
            {
                if(((Actor)list.get(++leftPtr)).spawnDelay>=pivot)
                {
                    while(!(rightPtr<=0||((Actor)list.get(--rightPtr)).spawnDelay<=pivot))
                    {
                    }

                    if(leftPtr>=rightPtr)
                    {
                        break;
                    }

                    MathUtil.swap(list,leftPtr,rightPtr);
                }
            }

            MathUtil.swap(list,leftPtr,right);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

        return leftPtr;
    }

    /**
     * ObjectList.set takes the object first and the index second; elements with equal spawnDelay
     * are left in place.
     */
    private static void swap(ObjectList list,int i,int j)
    {
        Object obj=list.get(j);

        if(((Actor)list.get(j)).spawnDelay!=((Actor)list.get(i)).spawnDelay)
        {
            list.set(list.get(i),j);
            list.set(obj,i);
        }
    }

    /**
     * True only when s starts with "SUB_image"; shorter strings return false.
     */
    public static boolean isSubImage(String s)
    {
        if(s.length()>=9)
        {
            String s2=s.substring(0,9);

            if(s2.compareTo("SUB_image")==0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the largest fitting unit with truncating division: 3000 gives 2 days, 150 gives 2
     * hours, and exactly 60 stays as 60 minutes because the hour test is strictly above 60.
     */
    public static String formatTime(int minutes)
    {
        if(minutes>=24*60)
        {
            return new StringBuffer().append(minutes/(24*60)).append(" ").append(Strings.DAYS_UNIT).toString();
        }

        if(minutes>60)
        {
            return new StringBuffer().append(minutes/60).append(" ").append(Strings.HOURS_UNIT).toString();
        }

        return new StringBuffer().append(minutes).append(" ").append(Strings.MINUTES_UNIT).toString();
    }

    /**
     * Treats popupX and popupY as the top-left corner, popupTimer as width and popupSize as
     * height; each test takes the rectangle whose left edge lies inside the other's horizontal
     * span and checks one top edge against the other's vertical span, and the four together cover
     * both orderings on each axis.
     */
    public static boolean rectsOverlap(Fighter first,Fighter second)
    {
        int ax=first.popupX;
        int ay=first.popupY;
        int aw=first.popupTimer;
        int ah=first.popupSize;

        int bx=second.popupX;
        int by=second.popupY;
        int bw=second.popupTimer;
        int bh=second.popupSize;

        if(ax>=bx&&ax<=bx+bw&&ay>by&&ay<by+bh)
        {
            return true;
        }

        if(bx>=ax&&bx<=ax+aw&&by>=ay&&by<=ay+ah)
        {
            return true;
        }

        if((ax>=bx)&&(ax<=(bx+bw))&&(by>=ay)&&(by<=(ay+ah)))
        {
            return true;
        }

        if((bx>=ax)&&(bx<=(ax+aw))&&(ay>by)&&(ay<(by+bh)))
        {
            return true;
        }

        return false;
    }

    public static void clears()
    {
        sinTable=null;
        cosTable=null;
        invTable=null;
        random=null;
    }
}
