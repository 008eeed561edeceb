/*
 * Holds the constants for the OCR service and turns an OCR result code into a message that can be
 * shown to the user.
 */
package com.brisara.traffic.util.bean

object OcrUtil {
    val OCR_PID = "41"
    val OCR_KEY = "YOUR_OCR_KEY"
    val OCR_SECRET = "YOUR_OCR_SECRET"
    /**
     * Compares code with each OcrErrCode value in turn and returns the matching Chinese text. The
     * codes are distinct, so the order of the branches does not change the result. Any unlisted
     * code, such as 1 or -50, falls through to "未知错误". For example, -52 gives "系统繁忙,请一会后访问".
     */
    fun getErrInfo(code: Int): String {
        return when {
            code == OcrErrCode.SUC.code -> "识别成功"
            code == OcrErrCode.NOT_TYPE.code -> "非该类型证件"
            code == OcrErrCode.NOT_SUPPORT_IMAGE_TYPE.code -> "不支持的图像文件"
            code == OcrErrCode.NOT_DEFINED_PRODUCT_TYPE.code -> "未定义的产品类型"
            code == OcrErrCode.FAIL_CHECK.code -> "识别失败"
            code == OcrErrCode.USER_HIDDEN.code -> "用户已屏蔽"
            code == OcrErrCode.FAIL_USER_VALID.code -> "用户 key 或 secret 验证错误。"
            code == OcrErrCode.COUNT_NO.code -> "服务次数不足。"
            code == OcrErrCode.USER_NOT_FOUND.code -> "用户未找到。"
            code == OcrErrCode.NOT_SUPPORT_OCR_TYPE.code -> "未支持的识别类型。"
            code == OcrErrCode.FILE_NOT_FOUND.code -> "file 参数未提供。"
            code == OcrErrCode.ERR_KEY_OR_SECRET.code -> "未提供key或secret参数"
            code == OcrErrCode.IO_SERVER.code -> "服务器 IO 错误."
            code == OcrErrCode.TIME_OUT.code -> "请求超时"
            code == OcrErrCode.IMAGE_ERR.code -> "图片错误,请换一张再重试"
            code == OcrErrCode.SYSTEM_BUSY.code -> "系统繁忙,请一会后访问"
            code == OcrErrCode.CUSTOMER_DISCONNECT.code -> "客户端断开连接"
            else -> "未知错误"
        }
    }
}
