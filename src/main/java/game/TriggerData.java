package game;

/**
 * One queued map trigger: type, id and tile position; used marks it as done.
 */
public final class TriggerData {

    public byte type;
    public short amount;
    public short cost;
    public short level;
    /**
     * Starts false, and nothing in this class sets it again, so whoever runs the trigger has to
     * mark it.
     */
    public boolean used = false;
    
    public TriggerData(byte type, short amount, short cost, short level) {
        this.type = type;
        this.amount = amount;
        this.cost = cost;
        this.level = level;
    }
    
}
