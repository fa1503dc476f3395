package app.exitdialog;

/**
 * The current full-screen ad: a local image file and the link it opens.
 */
public class AdInfo
{
	public String imagePath;
	public String link;
	/**
	 * linkId and linkType reach AdUtil.openAd, but only link decides what opens.
	 */
	public int linkId;
	public int linkType;
	public String title;
}
