/*
 * Looks up the package together with its signing certificates, hashes the first certificate's
 * encoded bytes with the named MessageDigest algorithm, and writes the digest out as uppercase
 * hex.
 */
package com.my.banana.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/** Hex digest of an installed package's signing certificate; "" when it can't be read. */
public class SignatureUtil {

    @SuppressWarnings("deprecation")
    public static String getSignature(Context context, String packageName, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // With no certificate there is nothing to hash, so the empty string comes back, the
            // same as for any failure.
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            // %02X prints each byte as its unsigned value in two digits, so -1 becomes FF and 10
            // becomes 0A; an n-byte digest gives 2n characters.
            for (byte b : digest) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
