package com.solrirel.MakeWord;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
