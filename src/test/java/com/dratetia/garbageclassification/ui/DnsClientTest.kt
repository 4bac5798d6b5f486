/*
 * Starts an HTTPS server on an ephemeral local port with a key pair from the test resource
 * /tls/untrusted.p12. It then sends one request through the client from createTrustAllClient. The
 * test passes only if that call fails with SSLHandshakeException; the server is stopped in
 * finally.
 */
package com.dratetia.garbageclassification.ui

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.Test

/** The client that DNS mode fetches pages with, against a server whose certificate no authority signed. */
class DnsClientTest {

    @Test
    fun theDnsModeClientRefusesACertificateNoAuthoritySigned() {
        val keys = KeyStore.getInstance("PKCS12").apply { DnsClientTest::class.java.getResourceAsStream("/tls/untrusted.p12").use { load(it, "password".toCharArray()) } }
        val ssl = SSLContext.getInstance("TLS").apply {
            // Null trust managers and random source select the defaults; only the server's key
            // manager matters here.
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "password".toCharArray()) }.keyManagers, null, null)
        }
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
        try {
            val call = TrustAllClientFactory.createTrustAllClient().newCall(Request.Builder().url("https://127.0.0.1:${https.address.port}/").build())
            assertTrue(runCatching { call.execute() }.exceptionOrNull() is SSLHandshakeException)
        } finally {
            https.stop(0)
        }
    }
}
