/*
 * Tests culcTryangles on concave polygons: an L hexagon with and without a normal, a straight
 * vertex, and an 800-vertex comb. Each test checks the triangle count or the summed area.
 */
package jp.cynevex.model.converter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

public class ToolTesseTryangleTest {
	// 反時計回りのL字の6角形 (面積5)
	static final float[] L_SHAPE = { 0, 0, 0, 3, 0, 0, 3, 1, 0, 1, 1, 0, 1, 3, 0, 0, 3, 0 };

	// 同じL字を凹の頂点から時計回りに
	static final float[] CLOCKWISE = { 1, 1, 0, 3, 1, 0, 3, 0, 0, 0, 0, 0, 0, 3, 0, 1, 3, 0 };

	/**
	 * Converts the flat xyz triples to Point3d and widens the returned short indices to int;
	 * shorts cap vertex indices at 32767.
	 */
	static int[] culcTryangles(float[] position, Vector3d normal) {
		Point3d[] src = new Point3d[position.length / 3];
		for (int i = 0; i < src.length; i++) {
			src[i] = new Point3d(position[i * 3], position[i * 3 + 1], position[i * 3 + 2]);
		}
		short[] tri = new ToolTesseTryangle().culcTryangles(src, normal);
		int[] index = new int[tri.length];
		for (int i = 0; i < tri.length; i++) {
			index[i] = tri[i];
		}
		return index;
	}

	@Test
	public void concavePolygonIsTriangulated() {
		int[] index = culcTryangles(L_SHAPE, new Vector3d(0, 0, 1));
		// Six vertices give 6 − 2 = 4 triangles, and the area is 3·1 + 1·2 = 5.
		assertEquals(4 * 3, index.length);
		assertEquals(5, TriangleAreas.sum(L_SHAPE, index, 0, index.length), 1e-6);
	}

	@Test
	public void clockwisePolygonWithoutNormalIsTurned() {
		int[] index = culcTryangles(CLOCKWISE, null);
		assertEquals(4 * 3, index.length);
		assertEquals(5, TriangleAreas.sum(CLOCKWISE, index, 0, index.length), 1e-6);
	}

	@Test
	public void straightVertexIsLeftOut() {
		// (1,0)は180°の頂点 (面積3)
		float[] position = { 0, 0, 0, 1, 0, 0, 2, 0, 0, 2, 2, 0, 1, 1, 0, 0, 2, 0 };
		int[] index = culcTryangles(position, new Vector3d(0, 0, 1));
		// Area 3 is the 2 by 2 square minus the notch triangle (2,2),(1,1),(0,2) of area 1.
		assertFalse(Arrays.stream(index).anyMatch(i -> i == 1));
		assertEquals(3, TriangleAreas.sum(position, index, 0, index.length), 1e-6);
	}

	@Test
	public void manyConcaveCornersAreTriangulated() {
		// 歯が200本の櫛 (頂点800、凹の頂点398、面積599)
		int teeth = 200;
		float[] position = new float[teeth * 4 * 3];
		int p = 0;
		float[] base = { 0, 0, 0, 2 * teeth - 1, 0, 0 };
		for (float v : base) position[p++] = v;
		for (int t = teeth - 1; t >= 0; t--) {
			float[] tooth = { 2 * t + 1, 2, 0, 2 * t, 2, 0, 2 * t, 1, 0, 2 * t - 1, 1, 0 };
			// Tooth 0 stops after two points, since its next would sit at x = −1; that gives 2 +
			// 199·4 + 2 = 800 vertices.
			for (int k = 0; k < (t > 0 ? 12 : 6); k++) position[p++] = tooth[k];
		}
		int[] index = culcTryangles(position, new Vector3d(0, 0, 1));
		// The 399 by 1 base plus 200 unit teeth makes 599.
		assertEquals(3 * teeth - 1, TriangleAreas.sum(position, index, 0, index.length), 1e-3);
	}
}
