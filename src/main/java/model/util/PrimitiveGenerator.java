/*
 * Contract for emitting primitives into some output: sweeps, cylinders, image planes, spheres,
 * planes, cones, tori and prebuilt shapes. Points and directions arrive as double arrays, and
 * every method except addShape also takes display flags, colors, ids and a trailing SMatrix4d.
 * Cylinder and cone each have a second overload that adds a divide count, while addSweep has a
 * full and a short form.
 */
package model.util;

import java.awt.Color;

import model.primitive.LsShape;
import model.shape.primitive.SMatrix4d;

/**
 * モデルのプリミティブを出力先の形式に変換するジェネレータ.
 */
public interface PrimitiveGenerator {

	/**
	 * Full sweep form: points is an array of coordinate triples moved along dir, with per-side
	 * boolean arrays beside the all-sides flags.
	 */
	void addSweep(double[][] points, double[] dir, boolean drawTop, boolean drawBot, boolean drawAllEdge,
			boolean addAllSide, boolean[] drawEdge, boolean[] addSide, boolean[] drawSideEdge, Color color,
			Color edgeColor, int object_id, int group_object, int group_color, SMatrix4d m);

	/**
	 * Short sweep form with one edge flag and two group ids.
	 */
	void addSweep(double[][] points, double[] dir, boolean dispEdge, Color color, Color edgeColor, int gid1,
			int gid2, SMatrix4d m);

	void addCylinder(double c[], double r, double[] dir, boolean dispTop, boolean dispBot,
			boolean dispEdge, Color color, Color edgeColor, int object_id, int gid1, int gid2, SMatrix4d m);

	/**
	 * Same as the cylinder above, plus a trailing divide count.
	 */
	void addCylinder(double c[], double r, double[] dir, boolean dispTop, boolean dispBot,
			boolean dispEdge, Color color, Color edgeColor, int object_id, int gid1, int gid2, SMatrix4d m,
			int divide);

	/**
	 * Image plane given u, v and origin vectors, image and alpha objects, a cache flag and dpu/dpv
	 * factors.
	 */
	void addImagePlane(double[][] points, double[] u, double[] v, double[] o, Object obji, Object alphaobj,
			boolean isCacheable, double dpu, double dpv, int alpha, boolean dispEdge, Color edgeColor, int gid1,
			SMatrix4d m);

	void addSphere(double[] c, double r, Color color, int gid1, int gid2, SMatrix4d m);

	void addPlane(double[][] points, boolean both, boolean dispEdge, //
			Color color, Color edgeColor, int gid1, int gid2, SMatrix4d m);

	void addCone(double c[], double r, double[] dir, boolean dispBottom, boolean cutShape, double cutHeight,
			boolean dispCutSurface, boolean dispEdge, boolean drawBothSide, Color color, Color edgeColor,
			int object_id, int gid1, int gid2, SMatrix4d m);

	void addCone(double c[], double r, double[] dir, boolean dispBottom, boolean cutShape, double cutHeight,
			boolean dispCutSurface, boolean dispEdge, boolean drawBothSide, Color color, Color edgeColor,
			int object_id, int gid1, int gid2, SMatrix4d m, int divide);

	void addTorus(double[] center, double[] normal, double radiusMajor, double radiusMinor, double radStart,
			double radExtent, double[] u, double[] v, boolean dispEdge, boolean drawStart, boolean drawEnd,
			Color color, Color edgeColor, int object_id, int gid1, int gid2, SMatrix4d m, int divide);

	/**
	 * Takes a whole LsShape, which carries its own matrix and color.
	 */
	void addShape(LsShape shape);
}
