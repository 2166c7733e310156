package com.seldavo.sdk.base;

public final class R {
    private R() { }
}
