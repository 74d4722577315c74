/*
 * Holds a named entry with a kind, rank, flags and a millisecond timestamp, and turns that
 * timestamp's age into short display text.
 */
package unnamed;

public final class TimestampLabel {
    public String name;
    public String description = "";
    public String ageText = "";
    public String subtitle;
    public byte kind;
    public byte rank = -1;
    public byte flagA;
    public byte flagB;
    public byte flagC = 0;
    public long timestamp = -1L;
    public short shortId = -1;
    public short shortFlags;

    public TimestampLabel(String name, byte kind) {
        this.name = name;
        this.kind = kind;
    }

    /**
     * Age is taken in whole seconds from frameTime minus timestamp: under a minute always shows 1
     * minute, then whole minutes, then hours plus remaining minutes, then days, and from a week on
     * longAgoText. For example 5000 s gives 1 hour 23 minutes; a timestamp ahead of frameTime
     * gives a negative age and also shows 1 minute.
     */
    public final void updateAgeText() {
        long l;
        if ((l = (GameState.frameTime - this.timestamp) / 1000L) < 60L) {
            this.ageText = new StringBuffer(String.valueOf(1)).append(Strings.minuteUnit).toString();
            return;
        }

        if (l < 3600L) {
            this.ageText = new StringBuffer(String.valueOf(l / 60L)).append(Strings.minuteUnit).toString();
            return;
        }

        if (l < 86400L) {
            this.ageText = new StringBuffer(String.valueOf(l / 3600L)).append(Strings.hourUnit).append(" ").append(l % 3600L / 60L).append(Strings.minuteUnit).toString();
            return;
        }

        if (l < 604800L) {
            this.ageText = new StringBuffer(String.valueOf(l / 86400L)).append(" ").append(Strings.dayUnit).toString();
            return;
        }
        this.ageText = Strings.longAgoText;
    }
}
