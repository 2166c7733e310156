package com.seldavo.sdk.admob;

public final class R {

    private R() {}

}
