package com.draberel.basegallery;

/**
 * The gallery's settings. Each app build supplies a subclass and installs it with setSharedConfig
 * before its first activity starts; every screen then reads it through sharedConfig().
 */
public abstract class config {

    private static config sharedConfig;

    public static config sharedConfig() {
        return sharedConfig;
    }

    public static void setSharedConfig(config config) {
        sharedConfig = config;
    }

    public abstract String[] getSupportedLocalizations();

    public abstract String getArticlesDB_Name();

    public abstract String getDB_Name();

    public abstract String getDefaultLocale();

    public abstract boolean getFreeFlag();

    public abstract String getGoogleAdsBannerId();

    public abstract String getGoogleAdsId();

    public abstract String getGoogleAdsInterstitialId();

    public abstract String getHdImagesServerURL();

    public abstract String getHdRequestUrlFormat();

    public abstract String getImagesServerURL();

    public abstract boolean getInAppFlag();

    public abstract String getUpgradeInAppId();

    public abstract String getUpgradeOriginInAppId();

    public abstract boolean isKindleFire();
}
