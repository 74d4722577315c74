/*
 * Holds a named entry with a kind, flag bytes, two ids and a last-seen time, and turns the time
 * since that moment into display text. updateTimeText compares GameState.lastFrameTime with
 * lastSeen and picks a minutes, hours-and-minutes, days or week wording.
 */
package game;

public final class ElapsedTime {

    public String name;
    public String title;
    public String timeText;
    public String description;
    public byte kind;
    public byte flags1;
    public byte flags2;
    public byte flags3;
    public byte flags4;
    public long lastSeen;
    public short id1;
    public short id2;

    public ElapsedTime(String name, byte kind) {
        title = "";
        timeText = "";
        flags1 = -1;
        flags4 = 0;
        lastSeen = -1;
        id1 = -1;
        this.name = name;
        this.kind = kind;
    }

    public final void updateTimeText() {
        long elapsed;
        // The difference is divided by 1000, so both times are milliseconds. Under a minute still
        // reads as 1 minute. Example: 5400000 ms gives 5400 s, which takes the hours branch: 5400
        // / 3600 = 1 hour and 5400 % 3600 / 60 = 30 minutes.
        if ((elapsed = (GameState.lastFrameTime - lastSeen) / 1000L) < 60) {
            timeText = new StringBuffer(String.valueOf(1)).append(Strings.minutesAgo).toString();
        } else if(elapsed < 3600) {
            timeText = new StringBuffer(String.valueOf(elapsed/60)).append(Strings.minutesAgo).toString();
        } else if(elapsed < 86400) {
            timeText = new StringBuffer(String.valueOf(elapsed/3600)).append(Strings.hoursText)
				.append(" ").append(elapsed%3600/60).append(Strings.minutesAgo).toString();
        } else if(elapsed < 604800) {
            // 86400 to 604799 seconds shows whole days. Anything longer falls through to the fixed
            // week text.
            timeText = new StringBuffer(String.valueOf(elapsed/86400)).append(" ").append(Strings.daysAgo).toString();
        } else {
            timeText = Strings.weekAgo;
		}
    }
}
