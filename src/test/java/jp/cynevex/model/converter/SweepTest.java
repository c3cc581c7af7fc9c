/*
 * Tests addSweep with an L polygon along +z. They check mesh and material links, cap areas,
 * picking single sides, matrix and scale handling, and dropping a repeated point. The sweep helper
 * returns the data of the latest geometry.
 */
package jp.cynevex.model.converter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import jp.cynevex.modeljs.GeometryData;
import jp.cynevex.modeljs.Material;
import jp.cynevex.modeljs.Mesh;
import jp.cynevex.modeljs.Object3D;
import jp.cynevex.modeljs.SceneData;

import model.shape.primitive.SMatrix4d;

public class SweepTest {
	// z軸まわりに反時計回りのL字 (面積3)
	static final double[][] L_SHAPE = { { 0, 0, 0 }, { 2, 0, 0 }, { 2, 1, 0 }, { 1, 1, 0 }, { 1, 2, 0 },
			{ 0, 2, 0 } };
	static final double[] DIR = { 0, 0, 1 };

	SceneData sceneData = new SceneData();
	Object3D root = new Object3D();
	ThreeJsGenerator generator = new ThreeJsGenerator(sceneData, root);

	GeometryData sweep(double[][] points, boolean[] addSide, SMatrix4d m) {
		// Giving addSide turns off both caps and addAllSide, so only the chosen sides appear.
		boolean caps = addSide == null;
		generator.addSweep(points, DIR, caps, caps, true, caps, null, addSide, null, new Color(10, 20, 30, 128),
				Color.black, 0, 0, 0, m);
		return sceneData.geometries.get(sceneData.geometries.size() - 1).data;
	}

	// 側面を除いた上下の面がそれぞれ面積3になる
	void assertCapsCoverArea(GeometryData data, int sides) {
		int[] index = data.index.array;
		// Each side quad takes six indices and the rest splits into two caps; for the L, (60 − 36)
		// / 2 = 12, which is four triangles per cap.
		int capLength = (index.length - 6 * sides) / 2;
		assertEquals(3, TriangleAreas.sum(data.attributes.position.array, index, 0, capLength), 1e-6);
		// The second range ends at 2·capLength, so the caps are expected to come before the sides.
		assertEquals(3, TriangleAreas.sum(data.attributes.position.array, index, capLength, capLength * 2), 1e-6);
	}

	@Test
	public void concavePolygonBecomesPrismMesh() {
		GeometryData data = sweep(L_SHAPE, null, null);

		assertEquals(1, root.children.size());
		Mesh mesh = (Mesh) root.children.get(0);
		assertEquals(sceneData.geometries.get(0).uuid, mesh.geometry);
		// Twelve vertices, six bottom and six top, are shared by the sides.
		assertEquals(12 * 3, data.attributes.position.array.length);
		assertCapsCoverArea(data, 6);
		Material mat = sceneData.materials.get(0);
		assertEquals(mat.uuid, mesh.material);
		// RGB 10, 20, 30 packs to 0x0A141E; alpha 128 gives opacity 128/255 and sets transparent.
		assertEquals(0x0A141E, mat.color);
		assertEquals(128 / 255f, mat.opacity, 1e-6);
		assertTrue(mat.transparent);
	}

	@Test
	public void addSidePicksTheSides() {
		GeometryData data = sweep(L_SHAPE, new boolean[] { true, false, false, false, false, false }, null);

		// 1番目の側面 (0,0)-(2,0) だけ
		assertEquals(6, data.index.array.length);
		for (int i : data.index.array) {
			// Index i reads y at i*3+1, and each referenced vertex must have y = 0.
			assertEquals(0, data.attributes.position.array[i * 3 + 1]);
		}
	}

	@Test
	public void matrixAndScaleMovePositions() {
		// x軸まわりに90°回して(5,0,0)移動: (x,y,z) -> (x+5,-z,y)、方向(0,0,1) -> (0,-1,0)
		SMatrix4d m = new SMatrix4d();
		// rotX overwrites the whole matrix, so the translation must be set after it.
		m.rotX(Math.PI / 2);
		m.setTranslation(new Vector3d(5, 0, 0));
		float[] position = sweep(L_SHAPE, null, m).attributes.position.array;
		// 先頭は反転した底面の(0,2,0)、7番目はオフセットした(0,0,0)
		assertArrayEquals(new float[] { 5, 0, 2 }, new float[] { position[0], position[1], position[2] }, 1e-6f);
		// The seventh vertex (0,0,0)+dir = (0,0,1) maps to (5,−1,0).
		assertArrayEquals(new float[] { 5, -1, 0 }, new float[] { position[18], position[19], position[20] }, 1e-6f);

		// scale persists on the generator, and with no matrix (0,0,1) becomes (0,0,2).
		generator.scale = 2;
		position = sweep(L_SHAPE, null, null).attributes.position.array;
		assertArrayEquals(new float[] { 0, 0, 2 }, new float[] { position[18], position[19], position[20] });
	}

	@Test
	public void repeatedPointIsDropped() {
		// 先頭の点を繰り返す
		double[][] points = { { 2, 1, 0 }, { 2, 1, 0 }, { 1, 1, 0 }, { 1, 2, 0 }, { 0, 2, 0 }, { 0, 0, 0 },
				{ 2, 0, 0 } };
		// Seven sides are counted, one per input point, yet each cap must still cover area 3.
		assertCapsCoverArea(sweep(points, null, null), 7);
	}
}
