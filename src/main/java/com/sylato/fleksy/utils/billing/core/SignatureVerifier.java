/*
 * Checks that a string was signed with the private key matching a Base64, X.509-encoded RSA public
 * key, using SHA1withRSA over the data's bytes.
 */
package com.sylato.fleksy.utils.billing.core;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
    public static boolean verifyPurchase(String publicKey, String signedData, String signature) {
        // Any null or empty argument yields false before the key is parsed.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(signature)) {
            // A key that cannot be decoded throws IllegalArgumentException from here rather than
            // returning false.
            return verifySignature(parsePublicKey(publicKey), signedData, signature);
        }
        return false;
    }

    private static PublicKey parsePublicKey(String encodedPublicKey) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Decoder.decode(encodedPublicKey)));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA algorithm is not treated as bad input, so it surfaces unchecked as a
            // RuntimeException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e2) {
            throw new IllegalArgumentException(e2);
        } catch (Base64DecodeException e3) {
            throw new IllegalArgumentException(e3);
        }
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, so these bytes must match the ones
            // that were signed.
            sig.update(signedData.getBytes());
            if (sig.verify(Base64Decoder.decode(signature))) {
                return true;
            }
            return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (InvalidKeyException e2) {
            return false;
        } catch (SignatureException e3) {
            return false;
        } catch (Base64DecodeException e4) {
            return false;
        }
    }
}
