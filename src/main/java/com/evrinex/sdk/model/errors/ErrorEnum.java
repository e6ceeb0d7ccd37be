/*
 * Maps each named error to an integer code, and findByCode turns a received code back into a
 * constant by scanning the constants in declaration order.
 */
package com.evrinex.sdk.model.errors;

public enum ErrorEnum {
    ContextServerMaintenance(14),
    ViewingServiceErrorServerDown(15),
    WrongCredentials(100),
    ConsumerNotVerified(103),
    ForceLogin(182),
    TokenExpired(105),
    FileNotFound(110),
    FolderNotFound(111),
    ManifestNotFound(115),
    InvalidServerVersion(107),
    ErrorViewerManifestExpired(118),
    ProjectArchived(119),
    RegistrationFailed(120),
    InvalidPassword(121),
    InvalidEmail(123),
    UnavailableAutodeskId(125),
    EmailAlreadyRegistered(126),
    InvalidFirstLastName(127),
    FileAlreadyExists(131),
    FolderAlreadyExists(132),
    InvalidDeleteContentRequest(133),
    HubSuspended(141),
    HubUsageLimitsExceeded(142),
    ExternalTokenInvalid(160),
    FileNotAccessible(170),
    PublicLinkNotFound(180),
    OauthTokenExpired(191),
    MissingCredentials(201),
    InvalidValue(202),
    NotFound(302),
    Invalid(303),
    UserAlreadyExists(304),
    InvalidEmailCharacters(305),
    Unknown(500),
    ServerUnavailable(789),
    ErrorUnauthorizedAction(170),
    // TRANSLATION
    TranslationInProgress(600),
    TranslationFailed(602),
    TranslationNotSupported(603),
    TranslationAborted(604),
    TranslationUnknown(605),
    TranslationUndefined(606),

    General(651),
    FireflyFailureGeneral(653),
    FileIsBeingDownloaded(660),
    ManifestNoSheets(661),
    EmptyHubsList(662),
    FailedToCreateFirstHub(663),
    MissingConfig(664),
    OfflineOldServerVersion(665),

    // HTTP_RESPONSE ERRORS
    ReceivedHttpError(700),
    XOAUTH_PROBLEM(701),
    ReceivedSslError(702),
    OnReceivedError_NoNetwork(703),
    OnReceivedError_Unknown(704);

    /**
     * This field is public and is also returned by getErrorCode. Codes are not unique: 170 is used
     * by two constants.
     */
    public final int mErrorCode;

    ErrorEnum(int code) {
        mErrorCode = code;
    }

    /**
     * Does a linear scan over values() and returns the first constant whose code matches. For 170,
     * FileNotAccessible is declared before ErrorUnauthorizedAction, so FileNotAccessible is the
     * one returned.
     */
    public static ErrorEnum findByCode(int code) {
        for (ErrorEnum error : ErrorEnum.values()) {
            if (error.getErrorCode() == code) {
                return error;
            }
        }
        // A code with no match, such as 0 or 999, returns null here, so callers must handle null.
        return null;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
