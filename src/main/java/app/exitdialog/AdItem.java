package app.exitdialog;

/**
 * A promoted item: its target, the icon's URL, and the title and description shown in its row.
 */
public class AdItem
{
	public String target;
	/**
	 * targetId reaches AdUtil.openItem, but only target decides what opens.
	 */
	public int targetId;
	public String imageUrl;
	public String title;
	public String desc;
}
