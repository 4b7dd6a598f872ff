package kr.co.welrirex.playercore;

/**
 * An app object request: type 1 creates (appObjectType 0 image, else web view; mode 0 URL, else
 * HTML), any other type destroys the object with this id.
 */
public class AppObjectOperation {
    public long id;
    public int type;
    public int appObjectType;
    public int mode;
    public String stringData;
}
