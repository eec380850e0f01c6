package com.garverel.sdk;

public final class R {

    private R() {
    }
}
