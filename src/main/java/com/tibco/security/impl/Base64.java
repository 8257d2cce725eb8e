/*
 * Converts between byte arrays and standard Base64 text with '=' padding, holding no state but two
 * constant lookup tables. encode packs each three input bytes into a 24-bit value and emits its
 * four 6-bit groups as alphabet characters, then pads any one- or two-byte tail. decode reverses
 * this through decodeChar: its loop handles every four-character group but the last, and the last
 * group's padding chooses whether it yields three, two or one bytes.
 */
package com.tibco.security.impl;

/**
 * This class provides Base64 encoding and decoding
 */
public class Base64
{
    /**
     * Only static methods are offered, so no instances are made.
     */
    private Base64()
    {
    }

    public static String encode(byte data[])
    {
        int mainSize = (data.length / 3) * 3;
        int remainder = data.length - mainSize;
        // Output is four characters per three bytes, so one and a half times mainSize covers the
        // unpadded part; the buffer grows for the tail.
        StringBuffer result = new StringBuffer(mainSize + mainSize / 2);

        int i = 0;
        while (i < mainSize) {
            // Collect the data to encode in a 24-bit int.
            int three = 0;
            three |= (((int)data[i + 0]) & 0xff) << 16;
            three |= (((int)data[i + 1]) & 0xff) << 8;
            three |= (((int)data[i + 2]) & 0xff);

            // Just encode each 6-bit chunk
            result.append(mEncodeTable.charAt((three >> 18) & 0x3f));
            result.append(mEncodeTable.charAt((three >> 12) & 0x3f));
            result.append(mEncodeTable.charAt((three >> 6) & 0x3f));
            result.append(mEncodeTable.charAt((three >> 0) & 0x3f));

            i += 3;
        }

        if (remainder != 0) {
            // One byte shifted left by 4 fills two 6-bit groups, e.g. byte 77 gives 1232, split
            // into 19 and 16, so "TQ==".
            if (remainder == 1) {
                int one = 0;
                one |= (((int)data[i + 0]) & 0xff) << 4;
                result.append(mEncodeTable.charAt((one >> 6) & 0x3f));
                result.append(mEncodeTable.charAt((one >> 0) & 0x3f));
                result.append('=');
                result.append('=');
            }
            else if (remainder == 2) {
                int two = 0;
                // Two bytes fill 18 bits, e.g. bytes 77 and 97 give 79236, split into 19, 22 and
                // 4, so "TWE=".
                two |= (((int)data[i + 0]) & 0xff) << 10;
                two |= (((int)data[i + 1]) & 0xff) << 2;
                result.append(mEncodeTable.charAt((two >> 12) & 0x3f));
                result.append(mEncodeTable.charAt((two >> 6) & 0x3f));
                result.append(mEncodeTable.charAt((two >> 0) & 0x3f));
                result.append('=');
            }
        }

        return(result.toString());
    }

    public static byte[] decode(String str)
    {
        // Sized to the input length, more than the roughly three bytes per four characters needed;
        // the copy at the end trims it to j bytes.
        byte out[] = new byte[str.length()];
        int j = 0;

        int i = 0;
        // An empty string decodes to no bytes.
        if (str.length() == 0)
            return out;
        // The strict bound leaves the final group for the padding checks below; input must be a
        // non-empty multiple of four characters, or charAt(i + 3) runs past the end.
        while (i < str.length() - 4) {
            int four = 0;

            four |= ((int)decodeChar(str.charAt(i + 0))) << 18;
            four |= ((int)decodeChar(str.charAt(i + 1))) << 12;
            four |= ((int)decodeChar(str.charAt(i + 2))) << 6;
            four |= ((int)decodeChar(str.charAt(i + 3)));

            out[j++] = (byte)((four >> 16) & 0xff);
            out[j++] = (byte)((four >> 8) & 0xff);
            out[j++] = (byte)((four >> 0) & 0xff);

            i += 4;
        }

        // An unpadded last group decodes like a loop group into three bytes.
        if (str.charAt(i + 3) != '=') {
            int four = 0;

            four |= ((int)decodeChar(str.charAt(i + 0))) << 18;
            four |= ((int)decodeChar(str.charAt(i + 1))) << 12;
            four |= ((int)decodeChar(str.charAt(i + 2))) << 6;
            four |= ((int)decodeChar(str.charAt(i + 3)));

            out[j++] = (byte)((four >> 16) & 0xff);
            out[j++] = (byte)((four >> 8) & 0xff);
            out[j++] = (byte)((four >> 0) & 0xff);
        }
        else if (str.charAt(i + 3) == '=' && str.charAt(i + 2) != '=') {
            int four = 0;

            // The shifts realign 16 bits, e.g. "TWE=" gives 19<<10 | 22<<4 | 4>>2 = 19809, which
            // is bytes 77 and 97.
            four |= ((int)decodeChar(str.charAt(i + 0))) << 10;
            four |= ((int)decodeChar(str.charAt(i + 1))) << 4;
            four |= ((int)decodeChar(str.charAt(i + 2))) >> 2;

            out[j++] = (byte)((four >> 8) & 0xff);
            out[j++] = (byte)((four >> 0) & 0xff);
        }
        else if (str.charAt(i + 3) == '=' && str.charAt(i + 2) == '=') {
            int four = 0;

            // Two characters carry 8 bits, e.g. "TQ==" gives 19<<2 | 16>>4 = 77.
            four |= ((int)decodeChar(str.charAt(i + 0))) << 2;
            four |= ((int)decodeChar(str.charAt(i + 1))) >> 4;

            out[j++] = (byte)((four >> 0) & 0xff);
        }

        byte result[] = new byte[j];
        System.arraycopy(out, 0, result, 0, j);
        return (result);
    }

    private static byte decodeChar(char c)
    {
        // The table starts at '+', the lowest alphabet character, so input characters must lie
        // between '+' and 'z'.
        return (mDecodeTable[c - '+']);
    }

    private final static String mEncodeTable =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
        "abcdefghijklmnopqrstuvwxyz" +
        "0123456789" +
        "+/";

    /**
     * Entries for characters outside the alphabet, including '=', are 0.
     */
    private final static byte[] mDecodeTable =
    {
        62, // '+'
         0, // ','
         0, // '-'
         0, // '.'
        63, // '/'
        52, // '0'
        53, // '1'
        54, // '2'
        55, // '3'
        56, // '4'
        57, // '5'
        58, // '6'
        59, // '7'
        60, // '8'
        61, // '9'
         0, // ':'
         0, // ';'
         0, // '<'
         0, // '='
         0, // '>'
         0, // '?'
         0, // '@'
         0, // 'A'
         1, // 'B'
         2, // 'C'
         3, // 'D'
         4, // 'E'
         5, // 'F'
         6, // 'G'
         7, // 'H'
         8, // 'I'
         9, // 'J'
        10, // 'K'
        11, // 'L'
        12, // 'M'
        13, // 'N'
        14, // 'O'
        15, // 'P'
        16, // 'Q'
        17, // 'R'
        18, // 'S'
        19, // 'T'
        20, // 'U'
        21, // 'V'
        22, // 'W'
        23, // 'X'
        24, // 'Y'
        25, // 'Z'
         0, // '['
         0, // '\'
         0, // ']'
         0, // '^'
         0, // '_'
         0, // '`'
        26, // 'a'
        27, // 'b'
        28, // 'c'
        29, // 'd'
        30, // 'e'
        31, // 'f'
        32, // 'g'
        33, // 'h'
        34, // 'i'
        35, // 'j'
        36, // 'k'
        37, // 'l'
        38, // 'm'
        39, // 'n'
        40, // 'o'
        41, // 'p'
        42, // 'q'
        43, // 'r'
        44, // 's'
        45, // 't'
        46, // 'u'
        47, // 'v'
        48, // 'w'
        49, // 'x'
        50, // 'y'
        51  // 'z'
    };
}
