/*
 * Row data for the main list, fixed at construction: a title, a drawable resource id (0 when no
 * img_<type> drawable exists) and a title image URL.
 */
package boy.app.hexie.model;

/**
 * One row of the main screen: a category's title, its own picture and its title image.
 */
public class MainListInfo {
	private String title;
	private int resId;
	private String imageUrl;

	public MainListInfo(String title, int resId, String imageUrl) {
		this.title = title;
		this.resId = resId;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getResId() {
		return resId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
