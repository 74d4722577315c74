/*
 * Holds a named entry with a timestamp; updateAge turns the time since timeMillis into a short
 * text for display.
 */
package game2;

public final class TimeAgo {
    public String name;
    public byte kind;
    public byte rank;
    public byte flags;
    public byte tier;
    public String note;
    public byte slot;
    public long timeMillis;
    public String ageText;
    public short index;
    public short count;
    public String extra;

    public TimeAgo(String name, byte kind) {
        this.note = "";
        this.slot = (byte) 0;
        this.timeMillis = -1;
        this.ageText = "";
        this.index = (short) -1;
        this.rank = (byte) -1;
        this.name = name;
        this.kind = kind;
        this.note = "";
        this.slot = (byte) 0;
        this.ageText = "";
        this.timeMillis = -1;
    }

    public final void updateAge() {
        // seconds elapsed since timeMillis
        long lastTime = (GameCanvas.lastTime - this.timeMillis) / 1000;
        // Under a minute still reads as 1 minute, so the text never shows zero.
        if (lastTime < 60) {
            this.ageText = new StringBuffer(String.valueOf(1)).append(Strings.minuteSuffix).toString();
        } else if (lastTime < 3600) {
            this.ageText = new StringBuffer(String.valueOf(lastTime / 60)).append(Strings.minuteSuffix).toString();
        } else if (lastTime < 86400) {
            // Example: 5000 seconds gives 1 hour and (5000 % 3600) / 60 = 23 minutes.
            this.ageText = new StringBuffer(String.valueOf(lastTime / 3600)).append(Strings.hourSuffix).append(" ").append((lastTime % 3600) / 60).append(Strings.minuteSuffix).toString();
        } else if (lastTime < 604800) {
            // Whole days, rounded down, up to a week; anything longer shows the long-ago label.
            this.ageText = new StringBuffer(String.valueOf(lastTime / 86400)).append(" ").append(Strings.daysLabel).toString();
        } else {
            this.ageText = Strings.longAgoLabel;
        }
    }
}
