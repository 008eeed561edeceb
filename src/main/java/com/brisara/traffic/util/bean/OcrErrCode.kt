/*
 * Names each OCR result with its integer code: zero for success, small positive codes for
 * recognition outcomes and negative codes for errors. OcrUtil.getErrInfo matches incoming codes
 * against these, and because every code differs, a code matches at most one entry.
 */
package com.brisara.traffic.util.bean

enum class OcrErrCode(val code: Int) {
    /**
     * 成功
     */
    SUC(0),
    /**
     * 非该类型证件
     */
    NOT_TYPE(3),
    /**
     * 不支持的图像文件
     */
    NOT_SUPPORT_IMAGE_TYPE(16),
    /**
     * 未定义的产品类型
     */
    NOT_DEFINED_PRODUCT_TYPE(17),
    /**
     * 识别失败
     */
    FAIL_CHECK(19),

    //----------------------------以下是错误码-------------------------------
    //--------通用错误代码--------

    USER_HIDDEN(-1),
    FAIL_USER_VALID(-2),
    COUNT_NO(-3),
    USER_NOT_FOUND(-4),
    NOT_SUPPORT_OCR_TYPE(-5),
    FILE_NOT_FOUND(-6),
    ERR_KEY_OR_SECRET(-7),
    IO_SERVER(-8),
    TIME_OUT(-49),

    //--------ocr专用错误代码--------

    IMAGE_ERR(-51),
    SYSTEM_BUSY(-52),
    CUSTOMER_DISCONNECT(-55),


}
