package com.seldavo.advertise.plugin;

public final class R {

    private R() {}
}
