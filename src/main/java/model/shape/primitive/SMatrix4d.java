/*
 * 4x4 matrix that adds a point transform writing into a given vector.
 */
package model.shape.primitive;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * 4x4の変換行列.
 */
public class SMatrix4d extends Matrix4d {

	/**
	 * 点(x, y, z)を平行移動も含めて変換し、outに書き込む.
	 */
	public void translate(SVector3d out, double x, double y, double z) {
		Point3d p = new Point3d(x, y, z);
		// Point3d makes vecmath apply the translation part, which a Vector3d transform skips.
		transform(p);
		out.set(p);
	}
}
