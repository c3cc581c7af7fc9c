/*
 * Holds one geometry's triangle index and vertex attributes as flat arrays. Position is created
 * with three floats per vertex, uv stays null until assigned, and every array starts null.
 */
package jp.cynevex.modeljs;

/**
 * BufferGeometryのインデックスと頂点属性.
 */
public class GeometryData {
	public Index index = new Index();

	public Attributes attributes = new Attributes();

	public static class Index {
		public int[] array;
	}

	public static class Attributes {
		public BufferFloatAttribute position = new BufferFloatAttribute(3);

		// テクスチャ座標. 使うときだけ設定する
		public BufferFloatAttribute uv;
	}

	public static class BufferFloatAttribute {
		public int itemSize;

		public float[] array;

		public BufferFloatAttribute(int itemSize) {
			this.itemSize = itemSize;
		}
	}
}
