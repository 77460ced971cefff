/*
 * Hashes a byte array with MD5 through the shared instance i. Each call asks MessageDigest for a
 * new digest object, so calls share no digest state.
 */
package a.b.k;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The 128-bit digest the app prints as 32 hex digits (digestMd5): MD5 of the given bytes. Callers
 * reach it through the shared instance, as k.i.C(bytes).
 */
public class k {
    public static final k i = new k();

    public byte[] C(byte[] input) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(input);
    }
}
