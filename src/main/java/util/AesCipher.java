package util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES of the server protocol: AES/CBC/PKCS5Padding over the UTF-8 text, with the key and the IV
 * given as texts (their UTF-8 bytes; 16 bytes each for AES-128). The cipher text travels as Base64
 * with line breaks; decrypt skips any whitespace in it.
 */
public final class AesCipher {
    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static final String CHARSET = "UTF-8";

    private static AesCipher instance;

    private AesCipher() {
    }

    public static synchronized AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    public String encrypt(String plain, String key, String iv) throws UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(CHARSET));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public String decrypt(String cipherText, String key, String iv) throws UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, CHARSET);
    }

    private static Cipher cipher(int mode, String key, String iv) throws UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            // AES/CBC/PKCS5Padding is always present on Android and the JVM.
            throw new IllegalStateException(e);
        }
        cipher.init(mode, new SecretKeySpec(key.getBytes(CHARSET), "AES"), new IvParameterSpec(iv.getBytes(CHARSET)));
        return cipher;
    }
}
