/*
 * A trust manager that forwards each check and the accepted-issuer list to the platform's default
 * X509TrustManager. TrustAllClientFactory installs it in its SSL context.
 */
package com.dratetia.garbageclassification.ui

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Checks certificate chains against the platform's trusted authorities.
 */
internal class TrustAllManager : X509TrustManager {
    /**
     * The default factory set up with a null KeyStore loads the platform's trusted authorities.
     * first throws if it offers no X509TrustManager.
     */
    private val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
        init(null as KeyStore?)
        trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return platform.acceptedIssuers
    }
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = platform.checkClientTrusted(chain, authType)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = platform.checkServerTrusted(chain, authType)
}
