package com.jalbenex.realbird.ireader.security;

import android.content.Context;

/**
 * Stand-in for the native template decoder, whose library is not part of this project.
 * It decrypts nothing: the bundled templates are the project's own plain JSON, handed on as they are.
 */
public class AESEncrypt {

    public static String native_decode(Context context, String data) {
        return data;
    }
}
