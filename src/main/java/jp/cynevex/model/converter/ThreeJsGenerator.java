/*
 * Turns primitive drawing calls into three.js scene data. Each call that draws something builds a
 * flat float array of positions and an int index array of triangles, then wraps them in a
 * Geometry, a Material and a Mesh that refer to each other by random UUID. Geometries, materials,
 * images and textures go into the shared SceneData, and meshes become children of the root
 * Object3D given to the constructor. Only the sweep with per-side flags, the image plane and
 * addShape produce output; the other primitive methods return without adding anything. PNG data
 * URLs made from images can be reused across calls through a per-instance cache.
 */
package jp.cynevex.model.converter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jp.cynevex.modeljs.Geometry;
import jp.cynevex.modeljs.GeometryData;
import jp.cynevex.modeljs.Image;
import jp.cynevex.modeljs.Material;
import jp.cynevex.modeljs.Mesh;
import jp.cynevex.modeljs.Object3D;
import jp.cynevex.modeljs.SceneData;
import jp.cynevex.modeljs.Texture;
import jp.cynevex.modeljs.types.SideType;

import model.primitive.LsEdge;
import model.primitive.LsShape;
import model.primitive.LsSurface;
import model.shape.primitive.SMatrix4d;
import model.shape.primitive.SVector3d;
import model.util.PrimitiveGenerator;

import org.apache.commons.lang3.ArrayUtils;

public class ThreeJsGenerator implements PrimitiveGenerator {
	// three.js の RepeatWrapping (S, T)
	public static final int[] REPEAT_WRAPPING = { 1000, 1000 };

	/**
	 * Factor applied to every position component in createGeometry; at exactly 1.0 the position
	 * array is passed through without copying.
	 */
	public double scale = 1.0;

	/**
	 * Distance tolerance used by createSurface to merge nearly equal points and by calcNormal to
	 * reject a near-zero cross product.
	 */
	protected double EPS = 1e-3f;

	protected SceneData sceneData;

	protected Object3D rootObject;

	/**
	 * Keyed by the BufferedImage object passed to getImage, so drawing the same image again reuses
	 * one Image and its data URL.
	 */
	protected Map<Object, Image> imageCache = new HashMap<>();

	public ThreeJsGenerator(SceneData sceneData, Object3D rootObject) {
		this.sceneData = sceneData;
		this.rootObject = rootObject;
	}

	/**
	 * Extrudes the polygon `points` along `dir`. The vertex buffer holds the points in reverse
	 * order first, then each original point plus dir. pids, rids and oids map a polygon position
	 * to those vertices; for 4 points, point 0 is vertex 3 (pids), reversed slot 0 is vertex 0
	 * (rids), and the offset copy of point 0 is vertex 4 (oids). The edge flags, colours, ids and
	 * group arguments are not read.
	 */
	@Override
	public void addSweep(double[][] points, double[] dir, boolean drawTop, boolean drawBot, boolean drawAllEdge,
			boolean addAllSide, boolean[] drawEdge, boolean[] addSide, boolean[] drawSideEdge, Color color,
			Color edgeColor, int object_id, int group_object, int group_color, SMatrix4d m) {

		int pointsNum = points.length;
		int lastIndex = pointsNum - 1;

		double[][] _points = points;
		double[] _dir = dir;
		if (m != null) {
			// SMatrixを適用
			_points = new double[pointsNum][];
			for (int i = 0; i < pointsNum; i++) {
				_points[i] = translate(m, points[i][0], points[i][1], points[i][2]);
			}
			double[] v0 = translate(m, 0, 0, 0);
			double[] v = translate(m, dir[0], dir[1], dir[2]);
			// Transforming dir and the origin and then subtracting them cancels the matrix
			// translation, so only the matrix's linear part acts on the direction.
			_dir = new double[] { (float) (v[0] - v0[0]), (float) (v[1] - v0[1]), (float) (v[2] - v0[2]) };
		}

		Point3d[] reverse = createReverse(_points);
		Point3d[] ofs = createOffset(_points, _dir);
		Point3d[] allVs = ArrayUtils.addAll(reverse, ofs);

		// 一旦インデックスは適当に設定
		int[] pids = new int[pointsNum];
		int[] rids = new int[pointsNum];
		int[] oids = new int[pointsNum];
		float[] vs = new float[pointsNum * 6]; // 前半が反転した底面、後半がオフセットした上面
		int pointsNum3 = pointsNum * 3;
		for (int i = 0; i < points.length; i++) {
			int i3 = i * 3;
			int i3Shifted = i3 + pointsNum3;
			pids[i] = lastIndex - i;
			rids[i] = i;
			oids[i] = pointsNum + i;
			vs[i3] = (float) reverse[i].x;
			vs[i3 + 1] = (float) reverse[i].y;
			vs[i3 + 2] = (float) reverse[i].z;
			vs[i3Shifted] = (float) ofs[i].x;
			vs[i3Shifted + 1] = (float) ofs[i].y;
			vs[i3Shifted + 2] = (float) ofs[i].z;
		}

		// fsizeを求める
		int topFaceSize = countIndexNum(points.length); // 底面・上面のfsize
		// Upper bound on the index count. For a square with both caps and all four sides it is 6 +
		// 6 + 4 * 6 = 36. When addAllSide is true or addSide is null, every side counts.
		int fsize = 0;
		if (drawTop) {
			fsize += topFaceSize;
		}
		if (drawBot) {
			fsize += topFaceSize;
		}
		if (!addAllSide && addSide != null) {
			for (int k = 0; k < pointsNum; k++) {
				if (addSide[k]) {
					fsize += 6;
				}
			}
		} else {
			fsize += 6 * pointsNum;
		}

		// 面インデックスを作る
		int[] faceIndices = new int[fsize];
		int seq = 0;

		Vector3d normal = new Vector3d(_dir);
		normal.normalize();
		// The drawTop face is built from the reversed base copy with normal -dir, while drawBot
		// uses the offset copy with +dir.
		if (drawTop) {
			// 上面は向かって来る方向が法線なのでddirをnormalの逆とし、上向きに
			Vector3d dirV = new Vector3d(-normal.x, -normal.y, -normal.z);
			seq = createSurface(faceIndices, rids, seq, allVs, dirV);
		}
		if (drawBot) {
			seq = createSurface(faceIndices, oids, seq, allVs, normal);
		}

		//横面の生成
		for (int k = 0; k < pointsNum; k++) {
			if (!addAllSide && addSide != null && !addSide[k]) {
				continue;
			}
			// The last side wraps back to point 0. For 4 points, k = 3 gives the quad {pids[0],
			// oids[0], oids[3], pids[3]} = {3, 4, 7, 0}, which is split as a convex quad.
			int next = k == lastIndex ? 0 : k + 1;
			seq = createConvexSurface(faceIndices, //
					new int[] { pids[next], oids[next], oids[k], pids[k] }, //
					seq);
		}

		// Trimmed to seq because createSurface can emit fewer indices than counted once it drops
		// duplicate points.
		Geometry geom = createGeometry(vs, ArrayUtils.subarray(faceIndices, 0, seq));
		Material mat = createMaterial(color.getRGB(), color.getAlpha() / 255.0f);
		addMesh(geom, mat, null);
	}

	/**
	 * Applies the full matrix through SMatrix4d.translate into a fresh SVector3d and returns the
	 * result as a new array.
	 */
	protected double[] translate(SMatrix4d m, double x, double y, double z) {
		SVector3d v = new SVector3d();
		m.translate(v, x, y, z);
		return new double[] { v.x, v.y, v.z };
	}

	@Override
	public void addSweep(double[][] points, double[] dir, boolean dispEdge, Color color, Color edgeColor, int gid1,
			int gid2, SMatrix4d m) {
		// Do nothing
	}

	@Override
	public void addCylinder(double c[], double r, double[] dir, boolean dispTop, boolean dispBot,
			boolean dispEdge, Color color, Color edgeColor, int object_id, int gid1, int gid2, SMatrix4d m) {
		// Delegates with 12 divisions to the overload below, which draws nothing.
		addCylinder(c, r, dir, dispTop, dispBot, dispEdge, color, edgeColor, object_id, gid1, gid2, m, 12);
	}

	@Override
	public void addCylinder(double c[], double r, double[] dir, boolean dispTop, boolean dispBot,
			boolean dispEdge, Color color, Color edgeColor, int object_id, int gid1, int gid2, SMatrix4d m,
			int divide) {
		// Do nothing
	}

	/**
	 * Maps a BufferedImage onto a flat convex polygon. u and o set the texture's u axis, and the v
	 * axis is taken as that direction crossed with the polygon normal, so the v, alphaobj,
	 * dispEdge, edgeColor and gid1 arguments are not read. A texture coordinate is the distance
	 * from o along an axis times dpu or dpv. With dpu = 0.5, a point 2 units from o along u gets u
	 * = 1.0.
	 */
	@Override
	public void addImagePlane(double[][] points, double[] u, double[] v, double[] o, Object obji, Object alphaobj,
			boolean isCacheable, double dpu, double dpv, int alpha, boolean dispEdge, Color edgeColor, int gid1,
			SMatrix4d m) {
		
		if (obji == null || !(obji instanceof BufferedImage)) {
			return;
		}
		BufferedImage bImage = (BufferedImage)obji;

		double[][] _points = points;
		double[] _u = u;
		double[] _o = o;
		
		int pointsNum = points.length;
		
		if (m != null) {
			// SMatrixを適用
			_points = new double[pointsNum][];
			for (int i = 0; i < pointsNum; i++) {
				_points[i] = translate(m, points[i][0], points[i][1], points[i][2]);
			}
			_o = translate(m, o[0], o[1], o[2]);
			_u = translate(m, u[0], u[1], u[2]);
		}

		// calcNormal returns the normal of the first non-degenerate corner and returns null when
		// every corner is collinear.
		Vector3d normal = calcNormal(_points);
		Vector3d ou = new Vector3d(_u[0] - _o[0], _u[1] - _o[1], _u[2] - _o[2]);
		ou.normalize();

		Vector3d ov = new Vector3d();
		ov.cross(ou, normal);

		ou.scale(dpu);
		ov.scale(dpv);

		float[] vs = new float[pointsNum * 3];
		float[][] uvs = new float[pointsNum][2];
		int[] ids = new int[pointsNum];
		for (int i = 0; i < pointsNum; i++) {
			double[] p = _points[i];
			vs[i * 3] = (float) p[0];
			vs[i * 3 + 1] = (float) p[1];
			vs[i * 3 + 2] = (float) p[2];
			Vector3d op = new Vector3d(p[0] - _o[0], p[1] - _o[1], p[2] - _o[2]);
			uvs[i][0] = (float) op.dot(ou);
			uvs[i][1] = (float) op.dot(ov);
			ids[i] = i;
		}

		int[] faceIndices = new int[countIndexNum(pointsNum)];
		// Fan triangulation is correct only for convex outlines. It fills exactly
		// countIndexNum(pointsNum) slots, so the array needs no trimming.
		createConvexSurface(faceIndices, ids, 0);

		float[] indexUvs = new float[pointsNum * 2];
		for (int i = 0; i < pointsNum; i++) {
			float[] uv = uvs[i];
			indexUvs[i * 2] = uv[0];
			indexUvs[i * 2 + 1] = uv[1];
		}
		
		Geometry geom = createGeometry(vs, faceIndices);
		geom.data.attributes.uv = new GeometryData.BufferFloatAttribute(2);
		geom.data.attributes.uv.array = indexUvs;
		
		Image image = getImage(bImage, isCacheable);
		Texture texture = createTexture(image);
		
		Material mat = createMaterial(null, alpha / 255.0f);
		mat.map = texture.uuid;
		
		// A renderOrder of -1 makes three.js draw the plane before meshes left at the default
		// order.
		addMesh(geom, mat, -1);

		// The material points to the texture and the texture points to the image, each by UUID.
		// All three must therefore appear in sceneData for the references to resolve.
		sceneData.images.add(image);
		sceneData.textures.add(texture);
	}

	/**
	 * Same as addImagePlane, but texture coordinates are divided by the image size instead of
	 * being scaled by dpu and dpv. With a 200-pixel-wide image, a point 200 units along u gets u =
	 * 1.0. Images are always cached.
	 */
	public void addImagePlane_back(double[][] points, double[] u, double[] v, double[] o, Object obji, Object alphaobj,
			double dpu, double dpv, int alpha, boolean dispEdge, Color edgeColor, int gid1, SMatrix4d m) {

		if (obji == null) {
			return;
		}

		BufferedImage bImage = null;
		if (obji instanceof BufferedImage) {
			bImage = (BufferedImage) obji;
		}
		if (bImage == null) {
			return;
		}

		double[][] _points = points;
		double[] _u = u;
		double[] _o = o;
		int pointsNum = points.length;
		if (m != null) {
			// SMatrixを適用
			_points = new double[pointsNum][];
			for (int i = 0; i < pointsNum; i++) {
				_points[i] = translate(m, points[i][0], points[i][1], points[i][2]);
			}
			_o = translate(m, o[0], o[1], o[2]);
			_u = translate(m, u[0], u[1], u[2]);
		}

		Vector3d normal = calcNormal(_points);
		Vector3d ou = new Vector3d(_u[0] - _o[0], _u[1] - _o[1], _u[2] - _o[2]);
		ou.normalize();

		Vector3d ov = new Vector3d();
		ov.cross(ou, normal);

		// 画像のピクセル数で正規化
		ou.scale(1.0 / bImage.getWidth());
		ov.scale(1.0 / bImage.getHeight());

		float[] vs = new float[pointsNum * 3];
		float[][] uvs = new float[pointsNum][2];
		int[] ids = new int[pointsNum];
		for (int i = 0; i < pointsNum; i++) {
			double[] p = _points[i];
			vs[i * 3] = (float) p[0];
			vs[i * 3 + 1] = (float) p[1];
			vs[i * 3 + 2] = (float) p[2];
			Vector3d op = new Vector3d(p[0] - _o[0], p[1] - _o[1], p[2] - _o[2]);
			uvs[i][0] = (float) op.dot(ou);
			uvs[i][1] = (float) op.dot(ov);
			ids[i] = i;
		}

		int[] faceIndices = new int[countIndexNum(pointsNum)];
		createConvexSurface(faceIndices, ids, 0);

		float[] indexUvs = new float[pointsNum * 2];
		for (int i = 0; i < pointsNum; i++) {
			float[] uv = uvs[i];
			indexUvs[i * 2] = uv[0];
			indexUvs[i * 2 + 1] = uv[1];
		}

		Geometry geom = createGeometry(vs, faceIndices);
		geom.data.attributes.uv = new GeometryData.BufferFloatAttribute(2);
		geom.data.attributes.uv.array = indexUvs;

		Image image = getImage(bImage, true);
		Texture texture = createTexture(image);

		Material mat = createMaterial(null, alpha / 255.0f);
		mat.map = texture.uuid;

		addMesh(geom, mat, -1);

		sceneData.images.add(image);
		sceneData.textures.add(texture);
	}

	@Override
	public void addSphere(double[] c, double r, Color color, int gid1, int gid2, SMatrix4d m) {
		// Do nothing
	}

	@Override
	public void addPlane(double[][] points, boolean both, boolean dispEdge, //
			Color color, Color edgeColor, int gid1, int gid2, SMatrix4d m) {
		// Do nothing
	}

	@Override
	public void addCone(double c[], double r, double[] dir, boolean dispBottom, boolean cutShape, double cutHeight,
			boolean dispCutSurface, boolean dispEdge, boolean drawBothSide, Color color, Color edgeColor,
			int object_id, int gid1, int gid2, SMatrix4d m) {
		addCone(c, r, dir, dispBottom, cutShape, cutHeight, dispCutSurface, dispEdge, drawBothSide, color, edgeColor,
				object_id, gid1, gid2, m, 12);
	}

	@Override
	public void addCone(double c[], double r, double[] dir, boolean dispBottom, boolean cutShape, double cutHeight,
			boolean dispCutSurface, boolean dispEdge, boolean drawBothSide, Color color, Color edgeColor,
			int object_id, int gid1, int gid2, SMatrix4d m, int divide) {
		// Do nothing
	}

	@Override
	public void addTorus(double[] center, double[] normal, double radiusMajor, double radiusMinor, double radStart,
			double radExtent, double[] u, double[] v, boolean dispEdge, boolean drawStart, boolean drawEnd,
			Color color, Color edgeColor, int object_id, int gid1, int gid2, SMatrix4d m, int divide) {
		// Do nothing
	}

	/**
	 * Converts an LsShape into one mesh. Degenerate surfaces are removed first. Every shape vertex
	 * is then transformed by tempMatrix when present, and each surface is triangulated with
	 * indices into the shape-wide vertex list. When fillColor is null the mesh is white, and
	 * drawBothSide switches the material to double-sided.
	 */
	@Override
	public void addShape(LsShape shape) {
		if (shape == null) {
			return;
		}

		preProcessShape(shape);

		Color fill = shape.fillColor;
		if (fill == null) {
			fill = Color.white;
		}

		// A scratch vector reused for every transformed vertex; each Point3d copies its
		// coordinates, so the reuse is harmless.
		SVector3d w = new SVector3d();

		List<SVector3d> allVectors = shape.getVertices();
		float[] vs = new float[allVectors.size() * 3];
		Point3d[] allVertices = new Point3d[allVectors.size()];
		for (int i = 0; i < allVectors.size(); i++) {
			SVector3d v = allVectors.get(i);
			if (shape.tempMatrix != null) {
				shape.tempMatrix.translate(w, v.x, v.y, v.z);
			} else {
				w.set(v);
			}
			allVertices[i] = new Point3d(w.x, w.y, w.z);
			vs[i * 3] = (float) w.x;
			vs[i * 3 + 1] = (float) w.y;
			vs[i * 3 + 2] = (float) w.z;
		}

		// fsの長さ
		int faceslength = 0;
		// Counted after preProcessShape so that removed surfaces take no space. The total is an
		// upper bound, and the array is trimmed to seq below.
		for (LsSurface surface : shape.getSurfaces()) {
			faceslength += countIndexNum(surface.getVertices().size());
		}

		int[] faceIndices = new int[faceslength];
		int seq = 0;

		for (LsSurface surface : shape.getSurfaces()) {
			List<SVector3d> vectors = surface.getVertices();
			List<LsEdge> edges = surface.getEdges();
			int[] ids = new int[vectors.size()];
			for (int i = 0; i < edges.size(); i++) {
				SVector3d v = vectors.get(i);
				// indexOf looks the vertex up by equality in the shape's vertex list, so a surface
				// vertex equal to an earlier shape vertex resolves to the first match.
				ids[i] = allVectors.indexOf(v);
			}
			// A null normal is passed, because shapes supply no extrusion direction.
			seq = createSurface(faceIndices, ids, seq, allVertices, null);
		}

		Geometry geom = createGeometry(vs, ArrayUtils.subarray(faceIndices, 0, seq));
		Material mat = createMaterial(fill.getRGB(), fill.getAlpha() / 255.0f);
		if (shape.drawBothSide) {
			mat.side = SideType.DoubleSide;
		}
		addMesh(geom, mat, null);
	}
	
	/**
	 * Removes, from the list returned by getSurfaces, every surface whose vertices all lie within
	 * 1e-7 per coordinate of its first vertex. A one-vertex surface is removed as well.
	 */
	private void preProcessShape(LsShape shape) {
		// NOTE: 点のみの面などをシェイプから消す
		Vector3d w1 = new Vector3d();
		Vector3d w2 = new Vector3d();
		List<LsSurface> removeList = new ArrayList<>();
		for (LsSurface f : shape.getSurfaces()) {
			List<SVector3d> vertices = f.getVertices();
			SVector3d first = vertices.get(0);
			w1.set(first.x, first.y, first.z);
			boolean zero = true;
			SVector3d o;
			for (int i = 1; i < vertices.size(); i++) {
				o = vertices.get(i);
				w2.set(o.x, o.y, o.z);
				if (!w1.epsilonEquals(w2, 1e-7)) {
					zero = false;
					break;
				}
			}
			if (zero) {
				removeList.add(f);
			}
		}
		shape.getSurfaces().removeAll(removeList);
	}

	protected Point3d[] createReverse(double[][] a) {
		Point3d[] res = new Point3d[a.length];
		for (int i = 0; i < res.length; i++) {
			// Copies the points in reverse: output slot i takes input a.length - 1 - i.
			double[] d = a[a.length - 1 - i];
			res[i] = new Point3d(d[0], d[1], d[2]);
		}
		return res;
	}

	protected boolean[] createReverse(boolean[] edge) {
		boolean[] res = new boolean[edge.length];
		for (int i = 0; i < edge.length; i++) {
			// Reverses the flags and shifts them by one. For length 3, res = {edge[1], edge[0],
			// edge[2]}.
			res[edge.length - 1 - i] = edge[(edge.length + i - 1) % edge.length];
		}
		return res;
	}

	protected Point3d[] createOffset(double[][] points, double[] dir) {
		Point3d[] res = new Point3d[points.length];
		for (int i = 0; i < res.length; i++) {
			double[] p = points[i];
			// Each point moved by dir, which gives the far cap of the sweep.
			res[i] = new Point3d(p[0] + dir[0], p[1] + dir[1], p[2] + dir[2]);
		}
		return res;
	}

	// インデックスの数を求める
	protected int countIndexNum(int verticesNum) {
		// 3角形の角数が3なので三角ポリゴンの頂点数は必ず3
		return (verticesNum - 2) * 3;
	}

	/**
	 * Writes triangle indices into array starting at seq and returns the new seq. Three ids are
	 * copied as they are, and fewer than three write nothing. Longer lists drop each point within
	 * EPS of the previous kept one, and drop the last kept point if it equals the first. The rest
	 * is triangulated by ToolTesseTryangle, whose indices into the trimmed list are mapped back
	 * through trimedIds. For ids {0, 1, 2, 3, 4}, where vertex 2 equals vertex 1 and vertex 4
	 * equals vertex 0, the triangulated list is {0, 1, 3}.
	 */
	protected int createSurface(int[] array, int[] ids, int seq, Point3d[] allVertices, Vector3d normal) {
		int size = ids.length;
		if (size == 3) {
			// 3角形の場合、面をそのまま作って良い
			for (int i = 0; i < size; i++) {
				array[seq++] = ids[i];
			}
			return seq;
		} else if (size > 3) {
			// 連続した重複個所と同一座標を削除する
			int[] trimedIds = new int[ids.length];
			
			Point3d firstV = allVertices[ids[0]];
			Point3d prevV = firstV;
			trimedIds[0] = ids[0];
			int count = 1;
			for (int i = 1; i < ids.length; i++) {
				Point3d v = allVertices[ids[i]];
				if (prevV.epsilonEquals(v, EPS)) {
					continue;
				}
				prevV = v;
				trimedIds[count++] = ids[i];
			}
			
			// 末尾が先頭と同じ座標なら除く
			if (prevV.epsilonEquals(firstV, EPS)) {
				count--;
			}
			Point3d[] vertices = new Point3d[count];
			for (int i = 0; i < count; i++) {
				vertices[i] = allVertices[trimedIds[i]];
			}
			short[] indeces = new ToolTesseTryangle().culcTryangles(vertices, normal);
			for (short i : indeces) {
				array[seq++] = trimedIds[i];
			}
			
			return seq;
		}
		return seq;
	}

	/**
	 * Fans from ids[0]: {a, b, c, d} becomes (a, b, c) and (a, c, d), which is n - 2 triangles,
	 * and the new seq is returned.
	 */
	protected int createConvexSurface(int[] array, int[] ids, int seq) {
		// 凸ポリゴンの三角形分割
		int size = ids.length;
		for (int i = 2; i < size; i++) {
			array[seq++] = ids[0];
			array[seq++] = ids[i - 1];
			array[seq++] = ids[i];
		}
		return seq;
	}
	
	protected String toDataUrl(BufferedImage image) {
		// PNGをBase64のdata URLにする
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedOutputStream os = new BufferedOutputStream(bos);
		// An IOException from ImageIO is caught, so a data URL string is returned even then.
		try {
			ImageIO.write(image, "png", os);
		} catch (IOException e) {
		}
		byte[] byteData = bos.toByteArray();
		String base64str = Base64.getEncoder().encodeToString(byteData);
		return new StringBuilder("data:image/png;base64,").append(base64str).toString();
	}

	/**
	 * Walks consecutive corners starting with (last, 0, 1), crossing p0 - p1 with p2 - p0. For the
	 * square (0,0,0), (1,0,0), (1,1,0), (0,1,0), the first corner gives (0,-1,0) × (1,0,0) =
	 * (0,0,1). Returns null when every cross product is within EPS of zero.
	 */
	protected Vector3d calcNormal(double[][] vertices) {
		// 3頂点から法線計算
		int vNum = vertices.length;
		double[] p0 = vertices[0];
		double[] p1 = vertices[vNum - 1];
		Vector3d v10 = new Vector3d(p0[0] - p1[0], p0[1] - p1[1], p0[2] - p1[2]);
		Vector3d normal = new Vector3d();
		Vector3d zeroV = new Vector3d(0, 0, 0);
		for (int i = 1; i < vNum; i++) {
			double[] p2 = vertices[i];
			Vector3d v02 = new Vector3d(p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]);
			normal.cross(v10, v02);

			if (!normal.epsilonEquals(zeroV, EPS)) {
				normal.normalize();
				return normal;
			}

			p1 = p0;
			p0 = p2;
			v10 = v02;
		}
		return null;
	}

	protected Geometry createGeometry(float[] position, int[] index) {
		float[] scaledPosition = position;
		// An exact comparison, so any scale other than precisely 1.0 makes a scaled copy.
		if (Double.compare(scale, 1.0) != 0) {
			scaledPosition = new float[position.length];
			for (int i = 0; i < position.length; i++) {
				scaledPosition[i] = (float) (position[i] * scale);
			}
		}
		GeometryData data = new GeometryData();
		data.index.array = index;
		data.attributes.position.array = scaledPosition;
		Geometry g = new Geometry();
		g.uuid = createUuid();
		g.data = data;
		return g;
	}

	protected Material createMaterial(Integer color, float opacity) {
		Material m = new Material();
		m.uuid = createUuid();
		// Drops the alpha byte that Color.getRGB includes. Color(255, 0, 0, 128) gives color
		// 0xFF0000 with opacity about 0.502, so transparent is true. A null color leaves the
		// material's color unset.
		m.color = color == null ? null : color & 0xFFFFFF;
		m.opacity = opacity;
		m.transparent = opacity < 1.0f;
		return m;
	}
	
	protected Mesh createMesh(Geometry geom, Material mat) {
		Mesh m = new Mesh();
		m.uuid = createUuid();
		m.geometry = geom.uuid;
		m.material = mat.uuid;
		return m;
	}
	
	protected Texture createTexture(Image image) {
		Texture t = new Texture();
		t.uuid = createUuid();
		t.image = image.uuid;
		// Every texture shares the same REPEAT_WRAPPING array instance.
		t.wrap = REPEAT_WRAPPING;
		t.repeat = new float[] {1.0f, 1.0f};
		return t;
	}
	
	protected Image createImage(String url) {
		Image i = new Image();
		i.uuid = createUuid();
		i.url = url;
		return i;
	}
	
	protected Image getImage(BufferedImage bimg, boolean isCacheable) {
		// The cache is read even when isCacheable is false; only storing depends on it. A miss
		// creates a new Image with a new UUID.
		if (imageCache.containsKey(bimg)) {
			return imageCache.get(bimg);
		}
		String dataUrl = toDataUrl(bimg);
		Image img = createImage(dataUrl);
		if (isCacheable) {
			imageCache.put(bimg, img);
		}
		return img;
	}
	
	protected void addMesh(Geometry geom, Material mat, Integer renderOrder) {
		Mesh mesh = createMesh(geom, mat);
		// When renderOrder is null the mesh keeps no explicit order. The geometry and material are
		// registered together with the mesh so that its UUID references resolve.
		mesh.renderOrder = renderOrder;
		sceneData.geometries.add(geom);
		sceneData.materials.add(mat);
		rootObject.addChild(mesh);
	}
	
	protected String createUuid() {
		// A random UUID string, so identifiers differ on every run.
		return UUID.randomUUID().toString();
	}
}
