package com.drametro.parent.bean;

/**
 * One picture of the home gallery; str holds the latest times of modules 1,2,3,4,6,7.
 */
public class ImageBean {
	private String id;
	private String albumId;
	private String url;
	private String title;
	/**
	 * Static: one array shared by all instances across the app; six slots in the module order
	 * listed above.
	 */
	public static String[] str = new String[6];

	public void setId(String id) {
		this.id = id;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
