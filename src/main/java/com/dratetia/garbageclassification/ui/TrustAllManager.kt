package com.dratetia.garbageclassification.ui

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

internal class TrustAllManager : X509TrustManager {
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
}
