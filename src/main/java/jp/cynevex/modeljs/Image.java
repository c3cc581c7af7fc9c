package jp.cynevex.modeljs;

/**
 * three.jsの画像. urlはdata URLなど.
 */
public class Image {
	public String uuid;

	/**
	 * May be a data URL holding base64 PNG bytes.
	 */
	public String url;
}
