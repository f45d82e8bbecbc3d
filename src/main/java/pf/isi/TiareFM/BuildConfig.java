package pf.isi.TiareFM;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pf.isi.TiareFM";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.6";
  public static final int VERSION_CODE = 11;
}
