package com.dratetia.clshare.core

import com.dratetia.clshare.core.model.ShareInfo
import com.dratetia.clshare.sdk.ShareChannel

/**
 * The channels a screen offers and what each shares.
 */
abstract class ShareProvider {
    /**
     * The array order is the order of the share dialog. If createShareInfo returns null,
     * ShareHelper reports that channel as failed.
     */
    abstract fun getShareTypes(): Array<ShareChannel>

    abstract fun createShareInfo(type: ShareChannel?): ShareInfo?
}
