/*
 * Holds one download's id and title, a Notification created with the object, and the total and
 * received sizes from which progress is worked out.
 */
package boy.app.hexie.model;

import android.app.Notification;

/**
 * The state of one app download: its progress notification and the sizes that give its rate.
 */
public class DownloadInfo {
	private int id;
	private String title;
	private Notification notification = new Notification();
	private int allSize;
	private int downSize;

	public DownloadInfo(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Notification getNotification() {
		return notification;
	}

	public int getAllSize() {
		return allSize;
	}

	public void setAllSize(int allSize) {
		this.allSize = allSize;
	}

	public int getDownSize() {
		return downSize;
	}

	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}

	/** Whole percent downloaded; 0 while the size is unknown. */
	public int getRate() {
		// Multiplying as long avoids int overflow: 30,000,000 of 40,000,000 gives 3,000,000,000 /
		// 40,000,000 = 75.
		return allSize > 0 ? (int) (downSize * 100L / allSize) : 0;
	}

	public boolean isComplete() {
		// Stays false while allSize is 0 or less, however far downSize has grown.
		return allSize > 0 && downSize >= allSize;
	}
}
