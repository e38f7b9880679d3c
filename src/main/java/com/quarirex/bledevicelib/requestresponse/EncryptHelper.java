/*
 * Keeps one process-wide helper that init builds from the PEM text of an asset. getInstance fails
 * until init has succeeded, and later init calls keep the first instance. RSAEncode turns the PEM
 * into a public key on first use, caches it, and encrypts with it. hmacSHA1Encrypt uses no stored
 * state and builds a new Mac on each call.
 */
package com.quarirex.bledevicelib.requestresponse;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto of the provisioning protocol: tokens go to the tool RSA-encrypted (1024-bit key, PKCS#1,
 * 128 bytes out) with the public key shipped in the assets, and requests are signed with
 * HMAC-SHA1 keyed by the user token.
 */
public class EncryptHelper {
    /**
     * Opened through the app's AssetManager, so the PEM must be packaged in the assets folder
     * under exactly this name.
     */
    public static final String PUBLIC_KEY_ASSET = "commission_public_key.pem";

    private static EncryptHelper instance;

    private final String publicKeyPem;
    private PublicKey publicKey;

    private EncryptHelper(String publicKeyPem) {
        this.publicKeyPem = publicKeyPem;
    }

    /**
     * Reads the whole asset and decodes it as US-ASCII. If reading fails, the IOException is
     * wrapped in IllegalStateException and instance stays null, so a later init tries again.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            return;
        }
        try (InputStream in = context.getAssets().open(PUBLIC_KEY_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; each pass appends only the n
            // bytes actually read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            instance = new EncryptHelper(out.toString("US-ASCII"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + PUBLIC_KEY_ASSET, e);
        }
    }

    public static synchronized EncryptHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("EncryptHelper.init was not called");
        }
        return instance;
    }

    /**
     * Returns the 20-byte SHA-1 MAC of data under key. Algorithm or key errors come back as an
     * unchecked IllegalStateException.
     */
    public byte[] hmacSHA1Encrypt(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates a new Cipher on each call, so callers share only the cached key. With PKCS#1 v1.5
     * padding, a 1024-bit key takes at most 117 bytes of input (128 minus 11), and larger data
     * fails with IllegalBlockSizeException.
     */
    public byte[] RSAEncode(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        return cipher.doFinal(data);
    }

    /**
     * Synchronized so concurrent first calls parse the PEM only once.
     */
    private synchronized PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (publicKey == null) {
            // Strips the dash-framed header and footer lines and all whitespace, leaving the bare
            // Base64 body that X509EncodedKeySpec expects once decoded.
            String base64 = publicKeyPem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        }
        return publicKey;
    }
}
