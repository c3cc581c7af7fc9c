/*
 * Vector3d subclass adding only constructors; equality is inherited from Vector3d.
 */
package model.shape.primitive;

import javax.vecmath.Vector3d;

/**
 * 3次元ベクトル. 値が等しければequalsで等しい.
 */
public class SVector3d extends Vector3d {

	public SVector3d() {
	}

	public SVector3d(double x, double y, double z) {
		super(x, y, z);
	}
}
