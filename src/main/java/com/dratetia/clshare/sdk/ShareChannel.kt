/*
 * The share targets a screen can offer; ShareHelper has a label for each one.
 */
package com.dratetia.clshare.sdk

enum class ShareChannel {
    TYPE_WEIXIN,
    TYPE_WEIXIN_CIRCLE,
    TYPE_QQ,
    TYPE_SINA,
    TYPE_SMS,
    TYPE_COPY_LINK,
    TYPE_CHEYOU
}
