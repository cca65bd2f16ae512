/*
 * Holds the upload answer's url, which is empty until it is set.
 */
package com.veldalin.sns.rtcx

/**
 * The upload answer's JSON, of which only the stored file's url is read.
 */
class UpResult {
    var url: String = ""
}
