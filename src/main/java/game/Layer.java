package game;

/**
 * Registry entry 91. It keeps no state of its own; the registry starts and clears it with the
 * others.
 */
public final class Layer {
    static {
        // Registered under 91 when the class loads; both hooks do nothing.
        Static.regClass(91);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
