/*
 * Texture record pointing to an image uuid; wrap and repeat start null.
 */
package jp.cynevex.modeljs;

/**
 * three.jsのテクスチャ. imageは画像のuuid.
 */
public class Texture {
	public String uuid;

	public String image;

	public int[] wrap;

	public float[] repeat;
}
