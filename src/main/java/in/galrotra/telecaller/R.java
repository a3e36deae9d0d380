package in.galrotra.telecaller;

/**
 * Application resource identifiers.
 */
public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_background = 2131165328;
    public static int ic_launcher_foreground = 2131165329;
    public static int ic_launcher_foreground_blank = 2131165330;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131558400;
    public static int ic_launcher_background = 2131558401;
    public static int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {
    }

    public static int action_cancel = 2131689472;
    public static int api_base_url = 2131689500;
    public static int app_name = 2131689501;
    public static int label_mark_lost = 2131689473;
    public static int update_manifest_url = 2131689715;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_GalroTraTelecaller = 2131755562;
  }
}
