package blt.kxy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
