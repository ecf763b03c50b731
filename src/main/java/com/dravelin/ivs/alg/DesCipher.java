/*
 * Encrypts UTF-8 text with Triple-DES (DESede) in ECB mode with PKCS5 padding, using a
 * Base64-encoded key, and returns the ciphertext as single-line Base64. Control runs from
 * encryptString to encryptBytes, which turns any failure into a SecurityException, and then to
 * process. process decodes the key, builds a SecretKey through a SecretKeyFactory and runs one
 * Cipher pass. The public static fields hold the key, algorithm name and transformation, and
 * LiveDetector reads the key and encodeBase64 directly.
 */
package com.dravelin.ivs.alg;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesCipher {
    /**
     * Kept as Base64 and decoded again on every call to process. DESedeKeySpec needs at least 24
     * key bytes after decoding.
     */
    public static String secretKey = "RpEcWHvi6jCELt+jztvhD8TPyM9k5eHd";    //Base64编码的密钥
    public static String algorithm = "DESede";
    public static String transformation = "DESede/ECB/PKCS5Padding";

    public static String encryptString(String data, String key) {
        try {
            // UTF-8 is a charset that every Java platform must support, so the catch below only
            // rethrows unchecked.
            byte[] ds = encryptBytes(data.getBytes("utf-8"), key);
            return encodeBase64(ds);
        } catch (UnsupportedEncodingException e) {
           throw new RuntimeException(e);
        }
    }

    private static byte[] encryptBytes(byte[] sourceData, String encodeKey) throws SecurityException {
        byte[] encodeData = null;
        try {
            // Any exception from process is printed and then replaced by a SecurityException that
            // carries only the algorithm name. This covers a bad key, a missing provider or a
            // padding failure.
            encodeData = process(sourceData, encodeKey, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SecurityException(algorithm + "加密时出现异常");
        }
        return encodeData;
    }

    /**
     * A new factory, key and Cipher are built on each call, so calls share no cipher state.
     * isEncrypt only chooses the mode.
     */
    private static byte[] process(byte[] sourceData, String key, boolean isEncrypt) throws Exception {
        //密钥经过base64编码
        DESedeKeySpec keySpec = new DESedeKeySpec(decodeBase64(key));
        //获得密钥工厂
        SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
        //获得密钥对象
        SecretKey secretKey = factory.generateSecret(keySpec);
        //获得处理器对象
        Cipher processor = Cipher.getInstance(transformation);
        //加密模式
        if (isEncrypt)
            processor.init(Cipher.ENCRYPT_MODE, secretKey);
            //解密模式
        else
            processor.init(Cipher.DECRYPT_MODE, secretKey);
        //加密数据块
        byte[] data = processor.doFinal(sourceData);
        return data;
    }

    /**
     * On malformed Base64 the exception is printed and null is returned. process hands that null
     * to DESedeKeySpec, which throws, and encryptBytes reports it as a SecurityException.
     */
    private static byte[] decodeBase64(String secretKey) {
        byte[] bytes = null;
        try {
            bytes = Base64.decode(secretKey, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * NO_WRAP leaves out line breaks and any trailing newline, so the result fits in a JSON value.
     * On any error it prints the exception and returns null.
     */
    public static String encodeBase64(byte[] bytes) {
        String ret = null;
        try {
            ret = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
