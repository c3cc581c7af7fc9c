/*
 * Mesh node naming its geometry and material by uuid; renderOrder may be null.
 */
package jp.cynevex.modeljs;

/**
 * three.jsのMesh. 形状とマテリアルはuuidで参照する.
 */
public class Mesh extends Object3D {
	public String geometry;

	public String material;

	public Integer renderOrder;
}
