/*
 * Decrypts hex-encoded AES in CTR mode. The ciphertext's last 16 bytes are the IV, and the key is
 * hex taken from the app key after its first 32 characters. hexToBytes converts each pair of hex
 * characters into one byte. Any exception inside decrypt yields null, which HttpDnsClient stores
 * as HWDecryptError.
 */
package com.huawei.cloudsec.hwhttpdns.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * 解密，数据末尾16字节为IV，失败返回null
     */
    public static String decrypt(String strinfo, String appKey) {
        String plainText = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            byte[] encryptBytes = hexToBytes(strinfo);
            // Input shorter than 16 bytes makes this length negative; the resulting exception is
            // caught and null returned.
            byte[] encryData = new byte[encryptBytes.length - 16];
            byte[] iv = new byte[16];
            System.arraycopy(encryptBytes, 0, encryData, 0, encryData.length);
            System.arraycopy(encryptBytes, encryData.length, iv, 0, iv.length);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Mode 2 is Cipher.DECRYPT_MODE; the key has half as many bytes as the hex characters
            // after index 32, e.g. 32 characters give a 16-byte AES-128 key.
            cipher.init(2, new SecretKeySpec(hexToBytes(appKey.substring(32)), "AES"), ivSpec);
            byte[] result = cipher.doFinal(encryData);
            plainText = new String(result, "utf-8");
        } catch (Exception e) {
            ;
        }

        return plainText;
    }

    /**
     * 字符串转换成二进制Hex数组
     */
    public static byte[] hexToBytes(String hexString) {
        if (null != hexString && !hexString.trim().equals("")) {
            // An odd-length string drops its last character, and a non-hex pair throws
            // NumberFormatException.
            byte[] bytes = new byte[hexString.length() / 2];

            for (int i = 0; i < hexString.length() / 2; ++i) {
                bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
            }

            return bytes;
        } else {
            // Null or blank input gives an empty array.
            return new byte[0];
        }
    }

}
