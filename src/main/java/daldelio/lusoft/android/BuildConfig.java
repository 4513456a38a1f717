package daldelio.lusoft.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "daldelio.lusoft.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lu_daldelio";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "1.3.1";
  public static final String HostUrl = "https://host.example/";
  public static final String PushcatUrl = "http://push.example:4001/RecvContent";
  public static final String StartUrl = "https://host.example/app/sns_login.php?sns=";
  public static final Boolean LandScape = false;
  public static final Boolean Notification = true;
  public static final Boolean ShowIntro = true;
  public static final Boolean ShowLoading = false;
}
