/*
 * Stand-in for the Samsung IAP library, which is not served: only the members the app calls.
 * It answers as a store where nothing has been bought (see SamsungIapHelper).
 */
package com.sec.android.iap.lib.vo;

public final class ErrorVo {
    private final int errorCode;

    public ErrorVo(int errorCode) {
        this.errorCode = errorCode;
    }

    /** @return the error code: 0 for success, 1 when the user cancelled the payment */
    public final int a() {
        return this.errorCode;
    }
}
