/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): why a request failed.
 */
package com.xiaomi.ad.mediation;

public class MMAdError {
    /** The stand-in's code for a request without a code id. */
    public static final int NO_CODE_ID = -1;

    public int errorCode;
    public String errorMessage;

    public MMAdError(int errorCode) {
        this(errorCode, "");
    }

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The error a load answers with: none for a code id, NO_CODE_ID for an empty one.
     */
    public static MMAdError forCodeId(String codeId) {
        return codeId == null || codeId.isEmpty() ? new MMAdError(NO_CODE_ID, "empty code id") : null;
    }

    @Override
    public String toString() {
        return "MMAdError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
