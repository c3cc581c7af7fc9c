/*
 * Collects the geometry, material, texture and image records that meshes point to by uuid; each
 * list starts empty and is appended to.
 */
package jp.cynevex.modeljs;

import java.util.ArrayList;
import java.util.List;

/**
 * three.jsのシーンデータ. 形状・マテリアル・テクスチャ・画像を持つ.
 */
public class SceneData {
	public List<Geometry> geometries = new ArrayList<>();

	public List<Material> materials = new ArrayList<>();

	public List<Texture> textures = new ArrayList<>();

	public List<Image> images = new ArrayList<>();
}
