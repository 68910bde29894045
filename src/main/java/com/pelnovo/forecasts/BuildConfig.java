package com.pelnovo.forecasts;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
