package com.elvefen.unlimitedcalllog;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
