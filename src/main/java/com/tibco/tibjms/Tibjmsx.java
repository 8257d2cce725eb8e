package com.tibco.tibjms;

import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the client and its admin API.
 */
public final class Tibjmsx
{
    private Tibjmsx()
    {
    }

    /**
     * The expiry check of this release. A release build carries no expiry date, so this
     * always returns null ("not expired").
     */
    public static String checkExpire()
    {
        return null;
    }

    /**
     * The protocol form of a password, as the client sends it when it logs in and as the admin
     * API sends new passwords: its UTF-8 bytes, each masked by its position. A null password is
     * sent as the empty one.
     */
    public static byte[] manglePassword(String password)
    {
        byte[] b = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            b[i] ^= (byte)(0x5a + 31 * i);
        }
        return b;
    }
}
