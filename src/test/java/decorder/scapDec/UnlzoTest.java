package decorder.scapDec;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UnlzoTest {
    @Test
    void decompressGivesBackTheOriginalBytes() throws Exception {
        System.loadLibrary("jzlib");
        byte[] original = new byte[5000];
        for (int i = 0; i < original.length; i++) {
            original[i] = (byte) ("RemoteCall ".charAt(i % 11) + i / 700);
        }
        Method compress = unlzo.class.getDeclaredMethod("compress", byte[].class, byte[].class, int.class);
        compress.setAccessible(true);
        byte[] packed = new byte[original.length + original.length / 16 + 67];
        int packedLength = (int) compress.invoke(null, original, packed, original.length);
        assertTrue(packedLength > 0 && packedLength < original.length / 4);

        byte[] out = new byte[original.length];
        assertEquals(original.length, unlzo.decompress(Arrays.copyOf(packed, packedLength), out, out.length));
        assertArrayEquals(original, out);
    }
}
