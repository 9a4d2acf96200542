/*
 * Wraps a SharedPreferences file so that values, and optionally keys, are stored as Base64 of AES
 * ciphertext. The three ciphers are set up once from the SHA-256 of the secret key: two CBC
 * ciphers for values use the IV from getIv, and an ECB cipher handles keys. Because the ECB cipher
 * is deterministic, a given key always maps to the same stored name. Each typed getter or putter
 * encrypts the key, then stores or reads the string form of the value, decrypting it on the way
 * back.
 */
package com.garletor.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.RequestHelper;

public class SecurePreferences {
    /**
     * Set by getInstance. Later calls ignore their arguments and return this first instance.
     */
    public static SecurePreferences instance;
    public final Cipher encryptCipher;
    public final Cipher decryptCipher;
    public final Cipher keyCipher;
    public final SharedPreferences preferences;
    public final boolean encryptKeys;

    /**
     * Wraps GeneralSecurityException and UnsupportedEncodingException from cipher setup in the
     * unchecked SecurePreferencesException.
     */
    public SecurePreferences(final Context context, final String preferenceName, final String secureKey, final boolean encryptKeys) throws SecurePreferencesException {
        try {

            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            initCiphers(secureKey);

            preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

            this.encryptKeys = encryptKeys;
        } catch (final GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (final UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    public static SecurePreferences getInstance(final Context context, final String secureKey) {
        if (instance == null) {
            // The preference file is named by secureKey itself, and the AES key comes from
            // RequestHelper.buildKey(secureKey, "Key").
            instance = new SecurePreferences(context, secureKey, RequestHelper.buildKey(secureKey, "Key"), true);
        }
        return instance;
    }

    public final void storeEncrypted(final String key, final String value) throws SecurePreferencesException {
        final String encryptedValue = encrypt(value, encryptCipher);
        // commit writes synchronously, and its boolean result is ignored.
        preferences.edit().putString(key, encryptedValue).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }

    /**
     * Creates and commits an empty edit, so nothing new is written.
     */
    public void commit() {
        preferences.edit().commit();
    }

    public boolean containsKey(String key) {
        return preferences.contains(encryptKeys ? encrypt(key, keyCipher) : key);
    }

    /**
     * SHA-256 always yields 32 bytes, so the AES key is 256-bit whatever the length of the input
     * string.
     */
    public byte[] createKeyBytes(final String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.reset();
        return messageDigest.digest(key.getBytes("UTF-8"));
    }

    /**
     * Any failure (bad Base64, wrong key, bad padding) returns "" instead of throwing. getInt and
     * getLong then throw NumberFormatException, and getBoolean returns false.
     */
    // synchronized, like encrypt: the ciphers are shared and settings are also read from background tasks.
    public synchronized String decrypt(final String securedEncodedValue) {
        try {
            // NO_WRAP matches the flag that encrypt uses, so stored values contain no line breaks.
            final byte[] encryptedVal = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
            final Cipher cipher = decryptCipher;
            byte[] decryptedValue64;
            try {
                decryptedValue64 = cipher.doFinal(encryptedVal);
            } catch (final Exception e) {
                throw new SecurePreferencesException(e);
            }
            try {
                return new String(decryptedValue64, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                throw new SecurePreferencesException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike decrypt, failures propagate as SecurePreferencesException. A null value throws
     * NullPointerException from getBytes before any wrapping.
     */
    public synchronized String encrypt(final String value, final Cipher cipher) throws SecurePreferencesException {
        final byte[] secureValue;
        try {
            secureValue = value.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        byte[] encryptedVal;
        try {
            // doFinal returns the cipher to its initialized state, so each call starts again from
            // the same key and IV.
            encryptedVal = cipher.doFinal(secureValue);
        } catch (final Exception e) {
            throw new SecurePreferencesException(e);
        }
        return Base64.encodeToString(encryptedVal, Base64.NO_WRAP);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) throws SecurePreferencesException {
        // Encrypts the key twice, once for contains and once for getString; both give the same
        // text because keyCipher is deterministic.
        if (preferences.contains(encryptKeys ? encrypt(key, keyCipher) : key)) {
            final String encryptedValue = preferences.getString(encryptKeys ? encrypt(key, keyCipher) : key, "");
            // Boolean.parseBoolean ignores case, so a stored "TRUE" also reads as true.
            return Boolean.parseBoolean(decrypt(encryptedValue));
        } else {
            return defaultValue;
        }
    }

    public int getInt(final String key, final int defaultValue) throws SecurePreferencesException {
        if (preferences.contains(encryptKeys ? encrypt(key, keyCipher) : key)) {
            final String encryptedValue = preferences.getString(encryptKeys ? encrypt(key, keyCipher) : key, "");
            return Integer.parseInt(decrypt(encryptedValue));
        } else {
            return defaultValue;
        }
    }

    /**
     * Copies the first block-size bytes of the constant string (16 for AES) into the IV, so the
     * encrypt and decrypt ciphers share one IV.
     */
    public IvParameterSpec getIv() {
        final byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }

    public long getLong(final String key, final long defaultValue) throws SecurePreferencesException {
        if (preferences.contains(encryptKeys ? encrypt(key, keyCipher) : key)) {
            final String encryptedValue = preferences.getString(encryptKeys ? encrypt(key, keyCipher) : key, "");
            return Long.parseLong(decrypt(encryptedValue));
        } else {
            return defaultValue;
        }
    }

    public SecretKeySpec getSecretKey(final String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final byte[] keyBytes = createKeyBytes(key);
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Returns defaultValue only when the entry is missing; an entry that is present but fails to
     * decrypt returns "" instead.
     */
    public String getString(final String key, final String defaultValue) throws SecurePreferencesException {
        if (preferences.contains(encryptKeys ? encrypt(key, keyCipher) : key)) {
            final String securedEncodedValue = preferences.getString(encryptKeys ? encrypt(key, keyCipher) : key, "");
            return decrypt(securedEncodedValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Must run before any encrypt or decrypt, which is why the constructor calls it right after
     * creating the ciphers. keyCipher gets no IV because ECB uses none.
     */
    public void initCiphers(final String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        final IvParameterSpec ivSpec = getIv();
        final SecretKeySpec secretKey = getSecretKey(secureKey);
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        keyCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    /**
     * A null value removes the entry, so a later getBoolean returns its default.
     */
    public void putBoolean(final String key, final Boolean value) {
        if (value == null) {
            preferences.edit().remove(encryptKeys ? encrypt(key, keyCipher) : key).commit();
        } else {
            storeEncrypted(encryptKeys ? encrypt(key, keyCipher) : key, Boolean.toString(value));
        }
    }

    /**
     * The key is encrypted here, and storeEncrypted then encrypts the value and stores it under
     * that already-encrypted name.
     */
    public void putInt(final String key, final int value) {
        storeEncrypted(encryptKeys ? encrypt(key, keyCipher) : key, Integer.toString(value));
    }

    public void putLong(final String key, final long value) {
        storeEncrypted(encryptKeys ? encrypt(key, keyCipher) : key, Long.toString(value));
    }

    /**
     * A null value removes the entry instead of storing anything, so getString then returns its
     * default.
     */
    public void putString(final String key, final String value) {
        if (value == null) {
            preferences.edit().remove(encryptKeys ? encrypt(key, keyCipher) : key).commit();
        } else {
            storeEncrypted(encryptKeys ? encrypt(key, keyCipher) : key, value);
        }
    }

    /**
     * Removes under the same name the putters use, so it only finds entries written with the same
     * encryptKeys setting and key.
     */
    public void removeValue(final String key) {
        preferences.edit().remove(encryptKeys ? encrypt(key, keyCipher) : key).commit();
    }

    /**
     * Unchecked, so callers are not forced to catch it even though the getters and putters declare
     * it.
     */
    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable e) {
            super(e);
        }
    }
}
