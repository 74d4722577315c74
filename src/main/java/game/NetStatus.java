package game;

/**
 * Progress of the resource download after login: the status text, how many resource packets came
 * in, and how many of the announced total are loaded.
 */
public final class NetStatus {
    public static String status;
    public static int state;
    public static int receivedCount;
    public static int loadedCount;
    public static int totalCount;
    /**
     * The first queued reply, taken when loading begins.
     */
    public static Object connectionReady;

    static {
        Static.regClass(86);
        cinitclone();
    }

    public static void cinitclone() {
        status = "";
        state = 0;
        receivedCount = 0;
        loadedCount = 0;
        totalCount = 0;
    }

    public static void setStatus(String text) {
        status = text;
    }

    /**
     * Starts counting towards a new total; loaded is how many are already in.
     */
    public static void setProgress(int loaded, int total) {
        loadedCount = loaded;
        totalCount = total;
        receivedCount = loaded;
    }

    public static void clears() {
        status = null;
        connectionReady = null;
    }
}
