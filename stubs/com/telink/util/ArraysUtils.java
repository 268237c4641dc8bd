// Stand-in for Telink's mesh SDK ArraysUtils (com.telink.util), which no registry here serves.
package com.telink.util;

public class ArraysUtils {

    /** Reverses a[begin..end] (both inclusive) in place and returns a. */
    public static byte[] reverse(byte[] a, int begin, int end) {
        while (begin < end) {
            byte t = a[begin];
            a[begin++] = a[end];
            a[end--] = t;
        }
        return a;
    }

    public static boolean equals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static String bytesToHexString(byte[] a, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", a[i] & 0xFF));
        }
        return sb.toString();
    }
}
