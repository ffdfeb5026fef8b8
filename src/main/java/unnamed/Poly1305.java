/*
 * Computes a 16-byte Poly1305 tag from a 32-byte key and a message. The first 16 key bytes give
 * the multiplier r, clamped while being split into five 26-bit limbs, and the last 16 give s. Each
 * 16-byte block, extended with a 1 byte, is added to the accumulator h, and the sum is multiplied
 * by r modulo 2^130-5. Finally h is fully reduced, s is added modulo 2^128, and the result is
 * written little-endian. The helpers read and write 32-bit little-endian words.
 */
package unnamed;

import java.util.Arrays;

public final class Poly1305 {
    /**
     * Writes the low 32 bits little-endian: for example, 0x01020304 becomes the bytes 04 03 02 01
     * at offset to offset+3.
     */
    public static void writeUnsignedInt(byte[] out, long value, int offset) {
        for (int i = 0; i < 4; value >>= 8, ++i) {
            byte b = (byte)(value & 255L);
            out[offset + i] = b;
        }
    }

    public static byte[] computeMac(byte[] key, byte[] message) {
        if (key.length != 32) {
            throw new IllegalArgumentException("The key length in bytes must be 32.");
        }
        // clamped r in 26-bit limbs
        long r0 = readLimb(key, 0, 0) & 0x3ffffffL;
        // Each mask both keeps 26 bits and clears the bits that clamping requires in r.
        long r1 = readLimb(key, 3, 2) & 0x3ffff03L;
        long r2 = readLimb(key, 6, 4) & 0x3ffc0ffL;
        long r3 = readLimb(key, 9, 6) & 0x3f03fffL;
        long r4 = readLimb(key, 12, 8) & 0xfffffL;
        // Since 2^130 ≡ 5 mod p, a product landing in limb 5 or above folds back down multiplied
        // by 5. Precomputing r·5 lets d0 to d3 do that fold directly.
        long s1 = r1 * 5L;
        long s2 = r2 * 5L;
        long s3 = r3 * 5L;
        long s4 = r4 * 5L;
        // The 17th byte holds the appended 1 when a block is a full 16 bytes.
        byte[] block = new byte[17];
        long h1 = 0L;
        long h2 = 0L;
        long h3 = 0L;
        long h4 = 0L;
        long h0 = 0L;
        // For an empty message the loop never runs, h stays 0, and the tag equals s.
        for (int i = 0; i < message.length; i += 16) {
            int length = Math.min(16, message.length - i);
            System.arraycopy(message, i, block, 0, length);
            // A short tail gets its 1 byte right after the data and zeros above it. For a 20-byte
            // message, the second block has length 4, block[4] is 1, and bytes 5 to 16 are 0.
            block[length] = 1;
            if (length != 16) {
                Arrays.fill(block, length + 1, 17, (byte)0);
            }
            long t0 = h0 + readLimb(block, 0, 0);
            long t1 = h1 + readLimb(block, 3, 2);
            long t2 = h2 + readLimb(block, 6, 4);
            long t3 = h3 + readLimb(block, 9, 6);
            // Limb 4 starts at bit 104, so block[16] shifted by 24 sets bit 128, the appended 1 of
            // a full block.
            long t4 = h4 + (readLimb(block, 12, 8) | block[16] << 24);
            long d0 = t0 * r0 + t1 * s4 + t2 * s3 + t3 * s2 + t4 * s1;
            long d1 = t0 * r1 + t1 * r0 + t2 * s4 + t3 * s3 + t4 * s2 + (d0 >> 26);
            long d2 = t0 * r2 + t1 * r1 + t2 * r0 + t3 * s4 + t4 * s3 + (d1 >> 26);
            long d3 = t0 * r3 + t1 * r2 + t2 * r1 + t3 * r0 + t4 * s4 + (d2 >> 26);
            long d4 = t0 * r4 + t1 * r3 + t2 * r2 + t3 * r1 + t4 * r0 + (d3 >> 26);
            // d4's overflow above 2^130 wraps back into limb 0 multiplied by 5.
            long carry = (d0 & 0x3ffffffL) + (d4 >> 26) * 5L;
            h1 = (d1 & 0x3ffffffL) + (carry >> 26);
            h2 = d2 & 0x3ffffffL;
            h3 = d3 & 0x3ffffffL;
            h4 = d4 & 0x3ffffffL;
            h0 = carry & 0x3ffffffL;
        }
        // fully carry h
        long carry2 = h2 + (h1 >> 26);
        long f2 = carry2 & 0x3ffffffL;
        long carry3 = h3 + (carry2 >> 26);
        long f3 = carry3 & 0x3ffffffL;
        long carry4 = h4 + (carry3 >> 26);
        long f4 = carry4 & 0x3ffffffL;
        long carry0 = h0 + (carry4 >> 26) * 5L;
        long f0 = carry0 & 0x3ffffffL;
        long f1 = (h1 & 0x3ffffffL) + (carry0 >> 26);
        // g = h + 5 - 2^130, picked in constant time when h >= p
        long g0 = f0 + 5L;
        long g1 = (g0 >> 26) + f1;
        long g2 = f2 + (g1 >> 26);
        long g3 = f3 + (g2 >> 26);
        // 67108864 is 2^26, so this subtracts 2^130 at limb 4's position. g4 is negative exactly
        // when h < p.
        long g4 = f4 + (g3 >> 26) - 67108864L;
        // An arithmetic shift spreads the sign bit: useH is all ones when g4 < 0, meaning h is
        // kept, and zero otherwise, meaning g is used.
        long useH = g4 >> 63;
        long useG = ~useH;
        long m1 = f1 & useH | g1 & 0x3ffffffL & useG;
        long m2 = f2 & useH | g2 & 0x3ffffffL & useG;
        long m3 = f3 & useH | g3 & 0x3ffffffL & useG;
        // add s and pack into 32-bit words
        long word0 = ((m1 << 26 | (f0 & useH | g0 & 0x3ffffffL & useG)) & 0xffffffffL) + readUnsignedInt(key, 16);
        long word1 = ((m1 >> 6 | m2 << 20) & 0xffffffffL) + readUnsignedInt(key, 20) + (word0 >> 32);
        long word2 = ((m2 >> 12 | m3 << 14) & 0xffffffffL) + readUnsignedInt(key, 24) + (word1 >> 32);
        // The final mask drops any carry above 2^128, which makes the addition of s modulo 2^128.
        long word3 = ((((g4 & useG | f4 & useH) << 8 | m3 >> 18) & 0xffffffffL) + readUnsignedInt(key, 28) + (word2 >> 32)) & 0xffffffffL;
        byte[] mac = new byte[16];
        writeUnsignedInt(mac, word0 & 0xffffffffL, 0);
        writeUnsignedInt(mac, word1 & 0xffffffffL, 4);
        writeUnsignedInt(mac, word2 & 0xffffffffL, 8);
        writeUnsignedInt(mac, word3, 12);
        return mac;
    }

    public static long readUnsignedInt(byte[] in, int offset) {
        // Assembles four bytes little-endian, and the final mask keeps the result non-negative.
        return ((long)(in[offset] & 255 | (in[offset + 1] & 255) << 8 | (in[offset + 2] & 255) << 16) | (long)((in[offset + 3] & 255) << 24)) & 0xFFFFFFFFL;
    }

    public static long readLimb(byte[] in, int offset, int shift) {
        // The offset and shift pairs (0,0), (3,2), (6,4), (9,6) and (12,8) select bit positions 0,
        // 26, 52, 78 and 104.
        return Poly1305.readUnsignedInt(in, offset) >> shift & 67108863L;
    }
}
