/*
 * Upload outcome with optional text: additionalInfo stays null unless the second constructor sets
 * it; NeedSelectFiles results carry the file details there.
 */
package com.cyrarex.admclient.entity

class SendFileResult(val result: SendFileResultEnum) {

    var additionalInfo: String? = null

    constructor(result: SendFileResultEnum, additionalInfo: String): this(result) {

        this.additionalInfo = additionalInfo
    }

    enum class SendFileResultEnum {

        Succeed,
        NeedSelectFiles,
        Error
    }
}
