/*
 * Share outcomes, each with a negative code from -1 to -7 and a message that toString returns.
 */
package com.dratetia.clshare.model

enum class ShareError(val code: Int, private val message: String) {
    Cancel(-1, "分享已取消"),
    ImageDownload(-2, "图片下载失败"),
    NoData(-3, "没有返回数据"),
    ImageError(-4, "图片读取失败"),
    NotInstalled(-5, "应用未安装"),
    ShareFailed(-6, "分享失败"),
    Weibo(-7, "微博分享失败");

    override fun toString(): String = message
}
