/*
 * Encrypts in a single doFinal with PKCS#1 v1.5 padding, so input is limited to the key's byte
 * length minus 11, e.g. 245 bytes for a 2048-bit key.
 */
package com.lanvozo.common.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtil {
    /** A base64 X.509 public key. */
    @JvmStatic
    fun keyStrToPublicKey(key: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))

    @JvmStatic
    fun encryptDataByPublicKey(data: ByteArray, key: PublicKey): ByteArray =
        Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.ENCRYPT_MODE, key)
            doFinal(data)
        }
}
