/*
 * Decides whether an installed package belongs to this app by its signing certificate. The first
 * signature the package manager reports is parsed as an X.509 certificate, and its signature field
 * is compared byte for byte with a fixed array. Every failure path returns false, from a null or
 * foreign name to a missing package or an unparsable certificate.
 */
package com.pellalia.pictoword.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class SignatureChecker {

    /**
     * Expected bytes of the certificate's signature field, as returned by getSignature().
     */
    private static final byte[] certificateBytes = new byte[]{108, -31, 6, 57, -92, 127, 90, 102, 110,
            108, 48, 120, 7, 5, 20, 70, -8, 58, -57, 91, 106, 72, 99, -52, 66, -89, -113, -44,
            -81, -114, 22, 37, 16, -31, -46, 113, 96, -63, -1, -54, 42, 4, 70, -96, 77, 18, 70, -54, -118,
            -125, -73, 5, -66, -22, -92, -11, 32, -114, -100, 55, 47, 4, -105, -22, -78, -91,
            -120, 8, -75, -124, -22, 102, 62, -49, -120, -71, -12, 17, 27, 54, 60, 58, -71, 86,
            -80, -103, 64, -24, 58, -109, 23, -43, 55, -79, 81, 39, 20, 28, -122, 56, -111, -86,
            46, -82, 92, -65, 88, 39, 21, 20, 90, 126, 83, -123, -11, -122, -82, 123, 28, -14, -56,
            54, -96, -3, -53, 88, 3, 69, -85, -78, 50, -49, -21, 52, 95, -61, -77, 29, -40, -97,
            -98, -99, 17, -114, 69, -43, 44, -100, 46, -115, 117, -51, -45, -120, 20, -95, -62,
            10, 44, -27, -50, 90, -58, -26, 19, 112, -91, -43, 95, 36, -127, -70, 24, 52, 78, 4,
            29, 115, -17, -99, -71, 29, 119, -112, 74, 60, -40, -26, -110, 123, 37, -33, -26, -90,
            -63, 21, 66, 23, 4, 10, -70, 28, -47, -51, 47, -127, -39, 16, -56, -40, -10, -101, -47,
            -87, -71, 107, -4, 40, 3, 102, 111, 54, -64, -34, -113, -11, -82, -18, 11, -20, -100,
            41, -73, 103, 28, -85, 67, 26, 52, -122, 14, -108, -84, 43, 60, 71, -10, 4, -56, -23,
            127, 123, 45, 37, -48, 40};

    /**
     * applicationBytes is the encoded certificate; testBytes must equal its signature field
     * exactly, in both length and content.
     */
    private static boolean matchSignature(byte[] applicationBytes, byte[] testBytes) {

        try {
            final CertificateFactory c = CertificateFactory.getInstance("X.509");
            final X509Certificate cert = (X509Certificate) c.generateCertificate(new ByteArrayInputStream(applicationBytes));
            return Arrays.equals(testBytes, cert.getSignature());
        } catch (CertificateException ce) {
            ce.printStackTrace();
            return false;
        }

    }

    public static boolean isSignatureValid(Context context, String packageName) {

        if (packageName == null) {
            return false;
        }
        // A substring test, so any package name containing this text is checked, e.g.
        // com.pellalia.pictoword.debug; other names return false at once.
        if (packageName.contains("com.pellalia.pictoword")) {
            byte[] sign = certificateBytes;

            Signature[] signs = null;
            try {
                // GET_SIGNATURES is needed for packageInfo.signatures to be filled in.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signs = packageInfo.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            if (sign != null) {
                // Only the first signature is compared, even when several are reported.
                Signature signatures = signs[0];
                byte[] applicationBytes = signatures.toByteArray();
                return matchSignature(applicationBytes, sign);
            }

        }

        return false;
    }


}
