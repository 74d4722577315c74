package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorverio.onepiece2.GameMidlet;

/** The saved settings and logins: one record a store, every byte stored inverted. */
public class RecordsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Session.start();
    }

    @Test
    public void savedValueReadsBackAndIsStoredInverted() throws Exception {
        byte[] value = {0, 1, (byte) 0x80, (byte) 0xFF};
        // A copy is passed, so the expected array stays as written whatever saving does with the
        // bytes it gets.
        MathUtil.saveBytes("TEST_record", value.clone());
        assertArrayEquals(value, MathUtil.loadBytes("TEST_record"));
        RecordStore store = RecordStore.openRecordStore("TEST_record", false);
        // Each byte is stored as its complement: 0x80 is stored as 0x7F, and 0xFF as 0.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFE, 0x7F, 0}, store.getRecord(1));
        store.closeRecordStore();
        // A shorter second save must read back alone, with none of the first save's bytes left.
        MathUtil.saveBytes("TEST_record", new byte[] {5});
        assertArrayEquals(new byte[] {5}, MathUtil.loadBytes("TEST_record"));
    }

    @Test
    public void missingStoreLoadsAsNull() {
        assertNull(GameMidlet.loadRecord("TEST_never_saved"));
    }
}
