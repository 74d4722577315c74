package game;

public final class ItemData {
    static {
        Static.regClass(72);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public ItemData(short a, short b) {
    }
}
