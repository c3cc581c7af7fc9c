/*
 * Material record; color is a boxed Integer that may stay null, unlike opacity and transparent.
 */
package jp.cynevex.modeljs;

import jp.cynevex.modeljs.types.SideType;

/**
 * three.jsのマテリアル. mapはテクスチャのuuid.
 */
public class Material {
	public String uuid;

	public Integer color;

	public float opacity;

	public boolean transparent;

	public String map;

	public SideType side;
}
