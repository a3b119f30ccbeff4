/*
 * Bean for one recommended app, filled through setters. It is Serializable so it can travel as an
 * Intent extra from the list to the detail screen and come back in the result intent. The detail
 * screen appends descImageUrl to a base address to load its picture.
 */
package boy.app.hexie.model;

import java.io.Serializable;

/**
 * One recommended app, handed from the list to its detail screen.
 */
public class TuijianInfo implements Serializable {
	/**
	 * Fixed so a serialized copy stays readable as long as the fields don't change.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String desc;
	private String imageUrl;
	private String downUrl;
	private String descImageUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getDescImageUrl() {
		return descImageUrl;
	}

	public void setDescImageUrl(String descImageUrl) {
		this.descImageUrl = descImageUrl;
	}
}
