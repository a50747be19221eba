package jp.co.vellato.android.mangafucamera;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
