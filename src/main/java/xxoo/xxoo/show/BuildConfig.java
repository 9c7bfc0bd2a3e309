package xxoo.xxoo.show;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
