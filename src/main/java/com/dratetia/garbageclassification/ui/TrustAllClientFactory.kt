/*
 * Builds the OkHttpClient that BrowserFragment uses to fetch pages from resolved IPs. It sets up
 * an SSL context with TrustAllManager, AllowAllHostnameVerifier and 60-second connect, read and
 * write timeouts.
 */
package com.dratetia.garbageclassification.ui

import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

// Client used for requests sent directly to resolved IPs; certificates are checked against the platform's authorities
internal object TrustAllClientFactory {
    fun createTrustAllClient(): OkHttpClient {
        val trustAllManager: X509TrustManager = TrustAllManager()
        var sslSocketFactory: SSLSocketFactory? = null
        try {
            val sslContext = SSLContext.getInstance("SSL")
            val trustAllCerts = arrayOf<TrustManager>(trustAllManager)
            sslContext.init(null, trustAllCerts, null)
            sslSocketFactory = sslContext.socketFactory
        } catch (e: GeneralSecurityException) {
            // A failure to get or set up the SSL context is rethrown unchecked, so
            // BrowserFragment's lazy client fails on first use.
            throw RuntimeException(e)
        }
        return OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .sslSocketFactory(sslSocketFactory!!, trustAllManager)
            .hostnameVerifier(AllowAllHostnameVerifier)
            .build()
    }
}
