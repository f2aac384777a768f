/*
 * Supplies the shared config values for this free gallery build. These are the database file
 * names, the image and HD server locations, the supported locale codes with English as the
 * default, the ad unit ids, and the two in-app product ids read by UpgradeManager. Every getter
 * returns a constant, so for the whole process the in-app flag is on, the free flag is on and the
 * device check flag is off.
 */
package com.draberel.louvrefree;

import com.draberel.basegallery.config;

public class AmazonGalleryConfig extends config
{
	private final String DB_Name                    = "images_1.1.sqlite";
	private final String ArticlesDBName             = "articles.sqlite";
	private final String ImagesServerURL            = "https://gallery.example/pic/LouvreHD_2040/";
	private final String HdImagesServerURL          = "https://gallery.example/data/LouvreHD/";
	/**
	 * The format takes three string arguments in order, for the mail_to, fname and show_fname
	 * query values; the directory is fixed.
	 */
	private final String HdRequestUrlFormat         = "https://gallery.example/gybridEngine/getFile.php?mail_to=%s&fname=%s&dir_name=LouvreHD&show_fname=%s";
	private final String[] SupportedLocalizations   = { "ru", "en", "de", "fr", "it", "pt", "zh", "ja", "es"};
	private final String DefaultLocale              = "en";
	private final boolean inAppFlag                 = true;
	private final boolean isKindleFireFlag          = false;

	@Override
	public String[] getSupportedLocalizations()
	{
		return SupportedLocalizations;
	}

	@Override
	public String getArticlesDB_Name()
	{
		// A nonempty name here makes UpgradeManager.hasPremium true, which selects the premium
		// title and message in UpgradeDialog.
		return ArticlesDBName;
	}

	@Override
	public String getDB_Name()
	{
		return DB_Name;
	}

	@Override
	public String getDefaultLocale()
	{
		return DefaultLocale;
	}

	@Override
	public boolean getFreeFlag()
	{
		return true;
	}

	@Override
	public String getGoogleAdsBannerId()
	{
		return "YOUR_ADMOB_BANNER_ID";
	}

	@Override
	public String getGoogleAdsId()
	{
		return "YOUR_ADMOB_APP_ID";
	}

	@Override
	public String getGoogleAdsInterstitialId()
	{
		return "YOUR_ADMOB_INTERSTITIAL_ID";
	}

	@Override
	public String getHdImagesServerURL()
	{
		return HdImagesServerURL;
	}

	@Override
	public String getHdRequestUrlFormat()
	{
		return HdRequestUrlFormat;
	}

	@Override
	public String getImagesServerURL()
	{
		return ImagesServerURL;
	}

	@Override
	public boolean getInAppFlag()
	{
		return inAppFlag;
	}

	@Override
	public String getUpgradeInAppId()
	{
		return "com.draberel.louvrefree.upgrade";
	}

	@Override
	public String getUpgradeOriginInAppId()
	{
		return "com.draberel.louvrefree.upgrade.origin";
	}

	@Override
	public boolean isKindleFire()
	{
		return isKindleFireFlag;
	}
}
