/*
 * Computes the SHA-1 fingerprint of the app's signing certificate as colon-separated uppercase
 * hex. getSignatureSha1 reads the first signature from the package info and parses it as an X.509
 * certificate. It then digests the certificate's encoding and formats the digest with bytesToHex.
 * Errors at each step are printed, and a missing algorithm or an encoding error returns null.
 */
package com.sec.free.vpn.util2

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object SignatureHelper {
    fun getSignatureSha1(context: Context): String? {
        val pm = context.packageManager
        val packageName = context.packageName
        val flags = PackageManager.GET_SIGNATURES
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = pm.getPackageInfo(packageName, flags)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Only the first signature is used, even if the package reports several.
        val signatures = packageInfo!!.signatures
        val cert = signatures[0].toByteArray()

        val input = ByteArrayInputStream(cert)
        var certificateFactory: CertificateFactory? = null
        try {
            certificateFactory = CertificateFactory.getInstance("X509")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var certificate: X509Certificate? = null
        try {
            certificate = certificateFactory!!.generateCertificate(input) as X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
        }


        try {
            // The digest covers the whole encoded certificate.
            val md = MessageDigest.getInstance("SHA1")
            val sha1 = md.digest(certificate!!.encoded)
            return bytesToHex(sha1)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        }

        return null

    }

    /**
     * Writes each byte as two uppercase hex digits and separates them with colons; for example,
     * bytes 0x0A and 0xFF give "0A:FF".
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val buf = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            // Negative bytes sign-extend, so -1 yields "ffffffff", and the substring below keeps
            // only the last two digits, "ff".
            var str = Integer.toHexString(bytes[i].toInt())
            val len = str.length
            // A single digit, such as "a" for 10, is padded to "0a".
            if (len == 1) {
                str = "0" + str
            }
            if (len > 2) {
                str = str.substring(len - 2, len)
            }
            str = str.toUpperCase()
            buf.append(str)
            if (i < bytes.size - 1) {
                buf.append(':')
            }
        }
        return buf.toString()
    }
}
