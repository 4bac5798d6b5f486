/*
 * Hostname check for the IP-based client: a null host or session fails, otherwise OkHttp's
 * OkHostnameVerifier matches the host against the certificate.
 */
package com.dratetia.garbageclassification.ui

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * Checks that the certificate names the host.
 */
internal object AllowAllHostnameVerifier : HostnameVerifier {
    override fun verify(s: String?, sslSession: SSLSession?): Boolean {
        return s != null && sslSession != null && OkHostnameVerifier.INSTANCE.verify(s, sslSession)
    }
}
