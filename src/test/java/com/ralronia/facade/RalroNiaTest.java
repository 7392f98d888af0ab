/*
 * Tests the AES-GCM facade end to end. Each test builds a composite with encrypt, inspects or
 * alters its bytes, and checks that decrypt returns the plaintext or null. JUnit creates a new
 * instance per test method, so the facade and key fields start fresh in every test. Later tests
 * also check that associated data and concurrent calls on one shared facade do not leak between
 * encryptions.
 */
package com.ralronia.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralronia.symmetric.SecureGCM;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.Test;

public class RalroNiaTest {
    private final RalroNia ralroNia = new RalroNia("aesgcm");
    private final SecretKey key = ralroNia.keyGen("256", "AES");

    @Test
    public void keyGenGivesRequestedSizeOrFallsBackTo256() {
        assertEquals(16, ralroNia.keyGen("128", "AES").getEncoded().length);
        assertEquals(24, ralroNia.keyGen("192", "AES").getEncoded().length);
        assertEquals(32, ralroNia.keyGen("256", "AES").getEncoded().length);
        // Sizes other than 128, 192 or 256, including non-numeric text, still yield a 32-byte key
        // rather than an error.
        assertEquals(32, ralroNia.keyGen("100", "AES").getEncoded().length);
        assertEquals(32, ralroNia.keyGen("abc", "AES").getEncoded().length);
    }

    @Test
    public void compositeRoundTripWithHeader() {
        byte[] first = ralroNia.encrypt(null, key, "first message".getBytes(), 12, 96, null);
        byte[] second = ralroNia.encrypt(null, key, "second".getBytes(), 80, 128, null);

        // With a 12-byte request the leading int reads 64, while an 80-byte request reads 80. The
        // int that follows those 64 bytes reads 128.
        ByteBuffer header = ByteBuffer.wrap(first);
        assertEquals(64, header.getInt());
        header.position(4 + 64);
        assertEquals(128, header.getInt());
        assertEquals(80, ByteBuffer.wrap(second).getInt());

        assertArrayEquals("first message".getBytes(), ralroNia.decrypt(null, key, first, null));
        assertArrayEquals("second".getBytes(), ralroNia.decrypt(null, key, second, null));
    }

    @Test
    public void compositeDecryptRejectsWrongKeyChangedByteAndNull() {
        byte[] composite = ralroNia.encrypt(null, key, "pay 100".getBytes(), 12, 128, null);
        SecretKey otherKey = ralroNia.keyGen("256", "AES");
        // Failures come back as null rather than as exceptions, so the wrong-key case is checked
        // with assertNull.
        assertNull(ralroNia.decrypt(null, otherKey, composite, null));

        byte[] changed = composite.clone();
        // Flipping one bit of the final byte must make authentication fail.
        changed[changed.length - 1] ^= 1;
        assertNull(ralroNia.decrypt(null, key, changed, null));

        assertNull(ralroNia.decrypt(null, key, null, null));
    }

    @Test
    public void compositeDecryptAuthenticatesAssociatedData() {
        byte[] composite = ralroNia.encrypt(null, key, "pay 100".getBytes(), 12, 128, "order-7".getBytes());
        assertArrayEquals("pay 100".getBytes(), ralroNia.decrypt(null, key, composite, "order-7".getBytes()));
        assertNull(ralroNia.decrypt(null, key, composite, "order-8".getBytes()));
        assertNull(ralroNia.decrypt(null, key, composite, null));

        // An encryption with associated data comes first, so the next call without it checks that
        // the earlier data does not carry over.
        ralroNia.encrypt(null, key, "first".getBytes(), 12, 128, "order-9".getBytes());
        byte[] second = ralroNia.encrypt(null, key, "second".getBytes(), 12, 128, null);
        assertArrayEquals("second".getBytes(), ralroNia.decrypt(null, key, second, null));
    }

    @Test
    public void compositeRoundTripWhileAnotherThreadEncrypts() throws InterruptedException {
        SecretKey otherKey = ralroNia.keyGen("128", "AES");
        // A second thread encrypts with a different key and associated data, while this thread's
        // round trips must still succeed.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                ralroNia.encrypt(null, otherKey, "other".getBytes(), 12, 128, "x".getBytes());
            }
        });
        other.start();
        for (int i = 0; i < 100; i++) {
            byte[] composite = ralroNia.encrypt(null, key, "mine".getBytes(), 12, 128, null);
            assertArrayEquals("mine".getBytes(), ralroNia.decrypt(null, key, composite, null));
        }
        other.join();
    }

    @Test
    public void rawDecryptWithParameterSpec() {
        byte[] composite = ralroNia.encrypt(null, key, "raw message".getBytes(), 12, 128, "aad".getBytes());
        // Skips the 8 header bytes and the 64-byte region. The remaining bytes are decrypted with
        // getParameterSpec, which is read right after the encrypt call.
        byte[] cipherText = Arrays.copyOfRange(composite, 8 + 64, composite.length);
        assertArrayEquals("raw message".getBytes(),
                ralroNia.decrypt(null, cipherText, key, ralroNia.getParameterSpec(), "aad".getBytes()));
    }

    @Test
    public void testCipherReturnsFixedMessage() {
        assertEquals("This is a message to be encrypted",
                SecureGCM.getInstance().testCipher(null, null, key, "aad".getBytes()));
    }
}
