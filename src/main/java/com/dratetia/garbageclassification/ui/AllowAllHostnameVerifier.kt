package com.dratetia.garbageclassification.ui

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

internal object AllowAllHostnameVerifier : HostnameVerifier {
    override fun verify(s: String?, sslSession: SSLSession?): Boolean {
        return true
    }
}
