/*
 * Turns strings of packed characters into text by running an AES-style block cipher as a
 * keystream, and pulls a value out of an Intent extra. On its first non-empty call, decode builds
 * its lookup tables and round keys into static fields. After that it encrypts a fixed starting
 * block again and again, XORing each output into the packed input. Other classes in this package
 * call decode for keys, markers and pieces of messages.
 */
package com.talbetix.music;

import android.content.Intent;

public final class StringDecoder {

	private static final String prefixKey = decode("");
	private static final String extraKey = decode("");

    private static byte[] sBox;
    private static int[] t0, t1, t2, t3, rcon;
	private static int[] key;
	private static int[][] roundKeys;
    private static int rounds;

	/**
	 * Runs each of a word's four bytes through the S-box. The top byte needs no mask, because
	 * shifting it left 24 drops its sign bits.
	 */
	private static final int subWord(int i) {
		return (sBox[i & 0xff] & 0xff) | ((sBox[i >> 8 & 0xff] & 0xff) << 8) | ((sBox[i >> 16 & 0xff] & 0xff) << 16) | (sBox[i >> 24 & 0xff] << 24);
	}

	/**
	 * Returns the intent's string extra; if it starts with a set prefix, it keeps only the text
	 * between two markers and replaces one substring in it. A null intent or a missing extra gives
	 * null. Any exception while cutting also gives null, for example a null extra or an end marker
	 * that is not found (substring then gets -1).
	 */
	public static String getDecodedExtra(Intent intent) {
		String s = null;
		if (intent != null && intent.hasExtra(decode(""))) {
    		s = intent.getStringExtra(decode(""));
    		try {
	    		if (s.startsWith(decode(""))) {
	    			int start = s.indexOf(decode("")) + decode("").length();
	    			s = s.substring(start, s.indexOf(decode(""), start)).replace(decode(""), decode(""));
	    		}
    		} catch (Exception e) {
    			return null;
    		}
		}
		return s;
	}

	static final String decode(String str) {
        if (str.length() == 0) return str;
        // Tables and round keys are built once and kept in static fields for all later calls.
        if (sBox == null) {
            int[] expTable = new int[256];
            sBox = new byte[256];
            t0 = new int[256];
            t1 = new int[256];
            t2 = new int[256];
            t3 = new int[256];
            rcon = new int[30];
            int x1 = 1;
            // Fills expTable with successive powers of 3 in GF(2^8): x1 ^= 2*x1 multiplies by 3,
            // and 283 (0x11B) reduces any carry past bit 7, giving 1, 3, 5, 15, 17 and so on.
            for (int x2 = 0; x2 < 256; x2++) {
                expTable[x2] = x1;
                x1 ^= (x1 << 1) ^ ((x1 >>> 7) * 283);
            }

            // Zero has no inverse, so its entry is set directly. For every other byte,
            // expTable[255 - x1] is the inverse of expTable[x1], and the shifts plus the XOR with
            // 99 apply the affine step.
            sBox[0] = 99;
            for (x1 = 0; x1 < 255; x1++) {
            	int x3 = expTable[255 - x1];
                x3 ^= x3 << 8;
                sBox[expTable[x1]] = (byte) (x3 ^ (x3 >> 4) ^ (x3 >> 5) ^ (x3 >> 6) ^ (x3 >> 7) ^ 99);
            }
            // Each t table combines the S-box with column mixing by 2 and 3. t1, t2 and t3 are t0
            // rotated left by 8, 16 and 24 bits; >>> -8 acts as >>> 24, because Java uses only the
            // low five bits of an int shift count.
            for (x1 = 0; x1 < 256; x1++) {
                int value = sBox[x1] & 0xff;
                int doubled = (value << 1) ^ ((value >>> 7) * 283);
                int word = (value << 16) ^ (value << 8) ^ ((value ^ doubled) << 24) ^ doubled;
                value = word << 8 | word >>> -8;
                t0[x1] = word;
                t1[x1] = value;
                word = value << 8 | value >>> -8;
                t2[x1] = word;
                t3[x1] = word << 8 | word >>> -8;
            }

            // With four key words, only rcon[0] to rcon[9] are ever read.
            x1 = 1;
            for (int r = 0; r < 30; r++) {
                rcon[r] = x1;
                x1 = (x1 << 1) ^ ((x1 >>> 7) * 283);
            }

            byte keyBytes[] = emptyBytes(0xeb0f0ad7662eec9fL ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L);
            byte keyMaterial[] = new byte[16];
            System.arraycopy(keyBytes, 0, keyMaterial, 0, 8);
            System.arraycopy(emptyBytes(7044209156664365315L), 0, keyMaterial, 8, 8);
            // 16 bytes give 4 key words, so rounds is 10 and roundKeys has 11 rows of 4 words.
            int keyWords = keyMaterial.length / 4;
            rounds = keyWords + 6;
            roundKeys = new int[rounds + 1][4];
            int x4 = 0;
            for (x1 = 0; x4 < keyMaterial.length;) {
                roundKeys[x1 >> 2][x1 & 3] = (keyMaterial[x4] & 0xff) | ((keyMaterial[x4 + 1] & 0xff) << 8) | ((keyMaterial[x4 + 2] & 0xff) << 16) | (keyMaterial[x4 + 3] << 24);
                x4 += 4;
                x1++;
            }

            // (rounds + 1) << 2 is 44, because + binds tighter than <<. Each word whose index is a
            // multiple of 4 is rotated by 8 bits (<< -8 acts as << 24), substituted and XORed with
            // rcon. Every word is then XORed with the word four places back.
            int total = rounds + 1 << 2;
            for (x1 = keyWords; x1 < total; x1++) {
                int temp = roundKeys[x1 - 1 >> 2][x1 - 1 & 3];
                if (x1 % keyWords == 0) {
                    temp = subWord(temp << -8 | temp >>> 8) ^ rcon[x1 / keyWords - 1];
                } else if (keyWords > 6 && x1 % keyWords == 4) {
                    temp = subWord(temp);
                }
                roundKeys[x1 >> 2][x1 & 3] = temp ^ roundKeys[x1 - keyWords >> 2][x1 - keyWords & 3];
            }

            // These fixed words are the starting block that is encrypted to make the keystream.
            // Each call copies them into state, so the stored array never changes.
            key = new int[4];
            key[0] = 339928389;
            key[1] = 1208171687;
            key[2] = -25618615;
            key[3] = -1797389674;
        }
        // Each pair of characters packs into one int, with the even-index character in the high 16
        // bits and the odd-index one in the low 16 bits; "AB" becomes 0x00410042. The input is
        // expected to have even length.
        int[] result = new int[str.length() / 2];
        for (int i = 0; i < str.length(); i++) {
        	if (i % 2 == 0) {
        		result[i / 2] = (str.charAt(i) << 16);
        	} else {
        		result[i / 2] |= str.charAt(i);
        	}
        }
        int state[] = new int[4];
        System.arraycopy(key, 0, state, 0, 4);
        int round = 1;
        // Only whole groups of four ints get keystream. State is not reset between groups, so each
        // block encrypts the previous block's output.
        for (int x2 = 0; x2 < result.length / 4; x2++) {
            state[0] ^= roundKeys[0][0];
            state[1] ^= roundKeys[0][1];
            state[2] ^= roundKeys[0][2];
            state[3] ^= roundKeys[0][3];
            round = 1;
            // Each pass runs two rounds, using col0 to col3 as the second buffer. round goes 1, 3,
            // 5, 7 and ends at 9, so the loop covers rounds 1 to 8, and rounds 9 and 10 follow
            // after it.
            while (round < rounds - 1) {
                int col0 = t0[state[0] & 0xff] ^ t1[state[1] >> 8 & 0xff] ^ t2[state[2] >> 16 & 0xff] ^ t3[state[3] >> 24 & 0xff] ^ roundKeys[round][0];
                int col1 = t0[state[1] & 0xff] ^ t1[state[2] >> 8 & 0xff] ^ t2[state[3] >> 16 & 0xff] ^ t3[state[0] >> 24 & 0xff] ^ roundKeys[round][1];
                int col2 = t0[state[2] & 0xff] ^ t1[state[3] >> 8 & 0xff] ^ t2[state[0] >> 16 & 0xff] ^ t3[state[1] >> 24 & 0xff] ^ roundKeys[round][2];
                int col3 = t0[state[3] & 0xff] ^ t1[state[0] >> 8 & 0xff] ^ t2[state[1] >> 16 & 0xff] ^ t3[state[2] >> 24 & 0xff] ^ roundKeys[round][3];

                round++;
                state[0] = (t0[col0 & 0xff] ^ t1[col1 >> 8 & 0xff] ^ t2[col2 >> 16 & 0xff] ^ t3[col3 >> 24 & 0xff] ^ roundKeys[round][0]);
                state[1] = (t0[col1 & 0xff] ^ t1[col2 >> 8 & 0xff] ^ t2[col3 >> 16 & 0xff] ^ t3[col0 >> 24 & 0xff] ^ roundKeys[round][1]);
                state[2] = (t0[col2 & 0xff] ^ t1[col3 >> 8 & 0xff] ^ t2[col0 >> 16 & 0xff] ^ t3[col1 >> 24 & 0xff] ^ roundKeys[round][2]);
                state[3] = (t0[col3 & 0xff] ^ t1[col0 >> 8 & 0xff] ^ t2[col1 >> 16 & 0xff] ^ t3[col2 >> 24 & 0xff] ^ roundKeys[round][3]);
                round++;
            }

            int col0 = t0[state[0] & 0xff] ^ t1[state[1] >> 8 & 0xff] ^ t2[state[2] >> 16 & 0xff] ^ t3[state[3] >> 24 & 0xff] ^ roundKeys[round][0];
            int col1 = t0[state[1] & 0xff] ^ t1[state[2] >> 8 & 0xff] ^ t2[state[3] >> 16 & 0xff] ^ t3[state[0] >> 24 & 0xff] ^ roundKeys[round][1];
            int col2 = t0[state[2] & 0xff] ^ t1[state[3] >> 8 & 0xff] ^ t2[state[0] >> 16 & 0xff] ^ t3[state[1] >> 24 & 0xff] ^ roundKeys[round][2];
            int col3 = t0[state[3] & 0xff] ^ t1[state[0] >> 8 & 0xff] ^ t2[state[1] >> 16 & 0xff] ^ t3[state[2] >> 24 & 0xff] ^ roundKeys[round][3];
            round++;
            // The last round uses the plain S-box with no column mixing; the four keystream words
            // are then XORed into the block.
            state[0] = ((sBox[col0 & 0xff] & 0xff) ^ (sBox[col1 >> 8 & 0xff] & 0xff) << 8 ^ (sBox[col2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[col3 >> 24 & 0xff] << 24 ^ roundKeys[round][0]);
            state[1] = ((sBox[col1 & 0xff] & 0xff) ^ (sBox[col2 >> 8 & 0xff] & 0xff) << 8 ^ (sBox[col3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[col0 >> 24 & 0xff] << 24 ^ roundKeys[round][1]);
            state[2] = ((sBox[col2 & 0xff] & 0xff) ^ (sBox[col3 >> 8 & 0xff] & 0xff) << 8 ^ (sBox[col0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[col1 >> 24 & 0xff] << 24 ^ roundKeys[round][2]);
            state[3] = ((sBox[col3 & 0xff] & 0xff) ^ (sBox[col0 >> 8 & 0xff] & 0xff) << 8 ^ (sBox[col1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[col2 >> 24 & 0xff] << 24 ^ roundKeys[round][3]);
            for (int x3 = 0; x3 < 4; x3++){
            	result[x2 * 4 + x3] = (state[x3] ^ result[x2 * 4 + x3]);
            }
        }

        String res = "";
        // The last int sets the limit at two units per character. Each pass moves x2 by 4 and
        // reads one int: first its high half, then its low half if x2 is still below end. With end
        // 6, result[0] gives two characters and result[1] gives one.
        int end = result[result.length - 1];
        for (int x2 = 0; x2 < end; x2 += 2) {
        	res = new StringBuilder(String.valueOf(res)).append((char) ((result[x2 / 4] & 0xffff0000) >> 16)).toString();
            x2 += 2;
            if (x2 < end) {
            	res = new StringBuilder(String.valueOf(res)).append((char) (result[x2 / 4] & 0xffffffff)).toString();
            }
        }
		return res;
	}

    private static final byte[] emptyBytes(long seed) {
        byte[] bytes = new byte[0];
        return bytes;
    }
}
