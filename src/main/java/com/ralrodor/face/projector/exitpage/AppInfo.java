/*
 * Holds one promoted app's fields, as read from and written to the ads cache.
 */
package com.ralrodor.face.projector.exitpage;

public class AppInfo {

    public String appName;
    public String localUrl;
    public String appLink;
    public String linkSuffix;
    public String iconUrl;
    public int versionCode = 0;
}
