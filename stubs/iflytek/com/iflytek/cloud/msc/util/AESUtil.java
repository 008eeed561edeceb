// Stand-in for the iFlytek SDK's AESUtil (com.iflytek.cloud.msc.util), which the registry doesn't
// serve: encrypt(String, byte[]) -> String, real AES. The backend stand-in (stubs/server) decrypts
// the same way, so both must keep to exactly this:
//   key       = the first 16 bytes of SHA-256(keyBytes as given)  -> AES-128 key
//   cipher    = "AES/ECB/PKCS5Padding" (no IV)
//   plaintext = the value's UTF-8 bytes
//   output    = standard Base64 (RFC 4648 alphabet with '=' padding, no line breaks) of the ciphertext
package com.iflytek.cloud.msc.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static String encrypt(String value, byte[] keyBytes) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyBytes), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }
}
