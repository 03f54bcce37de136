/*
 * Decrypts Base64 text with XXTEA under a UTF-8 key. The bytes are packed little-endian into
 * 32-bit words, the key is cut or zero-padded to 16 bytes, the words are deciphered in place, and
 * the last word gives the plaintext length used to cut the output. A length that does not fit the
 * data makes the result null.
 */
package com.beldano.sdk.util.xxtea;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA 解密：数据中心下发的密钥是用游戏 AppKey 加密后再 Base64 的文字。
 * 块按小端 32 位整数处理，密钥取前 16 字节（不足补 0），明文长度记在最后一个整数里。
 */
public class XXTeaUtil {

    private static final int DELTA = 0x9E3779B9;

    public static String decryptBase64StringToString(String data, String key) {
        byte[] plain = decrypt(Base64.decode(data, Base64.DEFAULT), key.getBytes(StandardCharsets.UTF_8));
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) return data;
        // The data is unpacked without a length word and repacked expecting one, so the deciphered
        // last word carries the length.
        return toByteArray(decrypt(toIntArray(data, false), toIntArray(fixKey(key), false)), true);
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // Four or fewer data bytes make a single word, which is returned undeciphered.
        if (n < 1) return v;
        // Round count: with 8 words n is 7, so q = 6 + 52 / 8 = 12; sum starts at 12 × DELTA and
        // reaches 0 after 12 subtractions, since int overflow wraps the same way in both
        // directions.
        int p, q = 6 + 52 / (n + 1);
        int z, y = v[0], sum = q * DELTA, e;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                // Each pass restores the words from last to first, each from its left neighbour z
                // and the word y just restored to its right.
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, 0, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static byte[] fixKey(byte[] key) {
        if (key.length == 16) return key;
        byte[] fixed = new byte[16];
        System.arraycopy(key, 0, fixed, 0, Math.min(key.length, 16));
        return fixed;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        // Rounds up to whole words, so 10 bytes give 3 ints.
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result;
        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[data.length - 1];
            n -= 4;
            // The stored length must end within the last word: with 4 words, n is 12 after
            // dropping the length word, and only 9 to 12 is accepted.
            if (m < n - 3 || m > n) return null;
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
