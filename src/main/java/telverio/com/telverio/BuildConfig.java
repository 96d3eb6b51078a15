package telverio.com.telverio;

public final class BuildConfig {
    @SuppressWarnings("unused")
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "telverio.com.l300util.limited";
    public static final String FLAVOR = "limited";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "2.0.2-limited";
}
