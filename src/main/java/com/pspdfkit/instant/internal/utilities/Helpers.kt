/*
 * Decides, for each Instant error code, whether annotation syncing with the server has to stop,
 * and every code except one answers yes.
 */
package com.pspdfkit.instant.internal.utilities

import com.pspdfkit.instant.exceptions.InstantErrorCode

/**
 * Indicates if the given error code should prevent synchronising annotations with server.
 * Only [InstantErrorCode.REQUEST_FAILED] allows sync to continue.
 */
internal fun shouldErrorPreventServerSync(errorCode: InstantErrorCode): Boolean {
    // The when has no else branch, so a new InstantErrorCode constant will not compile until it is
    // sorted into one of the two groups below.
    return when (errorCode) {

        // The only code that yields false.
        InstantErrorCode.REQUEST_FAILED -> false

        // Every remaining constant, from unknown errors to authentication, data, version and
        // storage failures, yields true.
        InstantErrorCode.UNKNOWN,
        InstantErrorCode.NO_SUCH_ATTACHMENT,
        InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER,
        InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED,
        InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS,
        InstantErrorCode.ATTACHMENT_NOT_LOADED,
        InstantErrorCode.AUTHENTICATION_FAILED,
        InstantErrorCode.INVALID_JWT,
        InstantErrorCode.INVALID_JSON_STRUCTURE,
        InstantErrorCode.INVALID_REQUEST,
        InstantErrorCode.INVALID_CUSTOM_DATA,
        InstantErrorCode.INVALID_SERVER_DATA,
        InstantErrorCode.USER_CANCELLED,
        InstantErrorCode.OLD_CLIENT,
        InstantErrorCode.OLD_SERVER,
        InstantErrorCode.WRITE_FAILED,
        InstantErrorCode.READ_FAILED,
        InstantErrorCode.DATABASE_ERROR,
        InstantErrorCode.ALREADY_AUTHENTICATING,
        InstantErrorCode.UNMANAGED_ANNOTATION,
        InstantErrorCode.USER_MISMATCH,
        InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED,
        InstantErrorCode.SERVER_UUID_PENDING,
        InstantErrorCode.ALREADY_SYNCING -> true
    }
}
