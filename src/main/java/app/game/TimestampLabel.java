/*
 * Holds a named entry with rank, group, level, slot and count fields, plus a timestamp that
 * updateAgeText turns into readable age text.
 */
package app.game;

public final class TimestampLabel
{
    public String name;
    public String subtitle = "";
    public String ageText = "";
    public String detail;
    public byte kind;
    public byte rank = -1;
    public byte group;

    public byte level;
    public byte flags = 0;
    public long timestamp = -1L;

    public short slot = -1;
    public short count;

    public TimestampLabel(String name, byte flags)
    {
        this.name = name;
        kind = flags;
    }

    /**
     * Divides the time since timestamp by 1000 and picks a band. Under 60 it shows 1 minute, under
     * 3600 whole minutes, under 86400 hours plus minutes, and under 604800 days; anything older
     * shows olderLabel. Example: 5000 gives 1 hour 23 minutes.
     */
    public final void updateAgeText()
    {
        long elapsed;
        if ((elapsed = (GameCanvas.lastTickTime - timestamp) / 1000L) < 60L)
        {
            ageText = new StringBuffer(String.valueOf(1)).append(Strings.minuteLabel).toString();
            return;
        }
        if (elapsed < 3600L)
        {
            ageText = new StringBuffer(String.valueOf(elapsed / 60L)).append(Strings.minuteLabel).toString();
            return;
        }
        if (elapsed < 86400L)
        {
            ageText = new StringBuffer(String.valueOf(elapsed / 3600L)).append(Strings.hourLabel).append(" ").append(elapsed % 3600L / 60L).append(Strings.minuteLabel).toString();
            return;
        }
        if (elapsed < 604800L)
        {
            ageText = new StringBuffer(String.valueOf(elapsed / 86400L)).append(" ").append(Strings.dayLabel).toString();
            return;
        } else
        {
            ageText = Strings.olderLabel;
            return;
        }
    }
}
