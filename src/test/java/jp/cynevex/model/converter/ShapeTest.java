/*
 * Tests addShape: a concave L face plus a collapsed face, translated by tempMatrix, must become
 * one double-sided white mesh, and a null shape must add nothing.
 */
package jp.cynevex.model.converter;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import jp.cynevex.modeljs.GeometryData;
import jp.cynevex.modeljs.Material;
import jp.cynevex.modeljs.Object3D;
import jp.cynevex.modeljs.SceneData;
import jp.cynevex.modeljs.types.SideType;

import model.primitive.LsShape;
import model.primitive.LsSurface;
import model.shape.primitive.SMatrix4d;
import model.shape.primitive.SVector3d;

public class ShapeTest {
	SceneData sceneData = new SceneData();
	Object3D root = new Object3D();
	ThreeJsGenerator generator = new ThreeJsGenerator(sceneData, root);

	@Test
	public void shapeBecomesMesh() {
		LsShape shape = new LsShape();
		// 凹のL字 (面積3) と、全点が重なる面
		shape.getSurfaces().add(new LsSurface(new SVector3d(0, 0, 0), new SVector3d(2, 0, 0),
				new SVector3d(2, 1, 0), new SVector3d(1, 1, 0), new SVector3d(1, 2, 0), new SVector3d(0, 2, 0)));
		// All three points coincide, so the face has no area; the assertions below expect it
		// removed from the shape's own list.
		shape.getSurfaces().add(new LsSurface(new SVector3d(5, 5, 5), new SVector3d(5, 5, 5),
				new SVector3d(5, 5, 5)));
		shape.tempMatrix = new SMatrix4d();
		shape.tempMatrix.setIdentity();
		// Identity plus translation (0,0,7) lifts every vertex to z = 7.
		shape.tempMatrix.setTranslation(new Vector3d(0, 0, 7));
		shape.drawBothSide = true;
		generator.addShape(shape);

		assertEquals(1, root.children.size());
		assertEquals(1, shape.getSurfaces().size());
		GeometryData data = sceneData.geometries.get(0).data;
		float[] position = data.attributes.position.array;
		// Six unique L vertices at three floats each; the collapsed face adds none.
		assertEquals(6 * 3, position.length);
		for (int i = 2; i < position.length; i += 3) {
			assertEquals(7, position[i]);
		}
		// Summing to exactly 3 shows the concave corner at (1,1) is not filled over.
		assertEquals(3, TriangleAreas.sum(position, data.index.array, 0, data.index.array.length), 1e-6);
		Material mat = sceneData.materials.get(0);
		assertEquals(SideType.DoubleSide, mat.side);
		// fillColor was never set, so white is expected.
		assertEquals(0xFFFFFF, mat.color);
	}

	@Test
	public void nullShapeAddsNothing() {
		generator.addShape(null);
		assertTrue(root.children.isEmpty());
		assertTrue(sceneData.geometries.isEmpty());
	}
}
