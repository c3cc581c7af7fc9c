/*
 * Test helper that sums triangle areas from a flat xyz array over an index range stepped by three.
 */
package jp.cynevex.model.converter;

import javax.vecmath.Vector3d;

/**
 * テスト用: 三角形の面積を足し合わせる.
 */
public class TriangleAreas {

	// index[from]からindex[to - 1]までの三角形の面積の和
	public static double sum(float[] position, int[] index, int from, int to) {
		double sum = 0;
		for (int k = from; k < to; k += 3) {
			Vector3d a = vertex(position, index[k]);
			Vector3d ab = vertex(position, index[k + 1]);
			Vector3d ac = vertex(position, index[k + 2]);
			ab.sub(a);
			ac.sub(a);
			a.cross(ab, ac);
			// The cross product's length is twice the area; a can be overwritten once ab and ac
			// hold the edges.
			sum += a.length() / 2;
		}
		return sum;
	}

	private static Vector3d vertex(float[] position, int i) {
		return new Vector3d(position[i * 3], position[i * 3 + 1], position[i * 3 + 2]);
	}
}
