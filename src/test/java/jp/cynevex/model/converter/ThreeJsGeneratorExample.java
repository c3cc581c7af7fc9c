/*
 * Runnable demo that feeds a translucent L sweep, an image plane and a concave five-point shape
 * into one generator. It then prints the scene data and the node tree as two separate JSON
 * documents with Gson.
 */
package jp.cynevex.model.converter;

import java.awt.Color;
import java.awt.image.BufferedImage;

import com.google.gson.Gson;

import jp.cynevex.modeljs.Object3D;
import jp.cynevex.modeljs.SceneData;

import model.primitive.LsShape;
import model.primitive.LsSurface;
import model.shape.primitive.SVector3d;

/**
 * 例: スイープ・画像平面・シェイプをthree.jsのシーンデータにしてJSONで出力する.
 */
public class ThreeJsGeneratorExample {

	public static void main(String[] args) {
		SceneData sceneData = new SceneData();
		Object3D root = new Object3D();
		root.uuid = "root";
		// The generator records into sceneData and appends meshes under root, so both are printed
		// below.
		ThreeJsGenerator generator = new ThreeJsGenerator(sceneData, root);

		// L字の底面をz方向にスイープ
		double[][] lShape = { { 0, 0, 0 }, { 2, 0, 0 }, { 2, 1, 0 }, { 1, 1, 0 }, { 1, 2, 0 }, { 0, 2, 0 } };
		generator.addSweep(lShape, new double[] { 0, 0, 1 }, true, true, true, true, null, null, null,
				new Color(255, 0, 0, 128), Color.black, 0, 0, 0, null);

		// 2x2ピクセルの画像を貼った平面
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xFF00FF00);
		double[][] plane = { { 0, 0, 2 }, { 2, 0, 2 }, { 2, 2, 2 }, { 0, 2, 2 } };
		// The plane is 2 by 2 at z = 2; dpu and dpv of 0.5 are the reciprocals of its sides, and
		// caching is on.
		generator.addImagePlane(plane, new double[] { 2, 0, 2 }, new double[] { 0, 2, 2 }, new double[] { 0, 0, 2 },
				image, null, true, 0.5, 0.5, 255, false, null, 0, null);

		// 凹面を持つシェイプ
		LsShape shape = new LsShape();
		shape.getSurfaces().add(new LsSurface(new SVector3d(0, 0, 3), new SVector3d(2, 0, 3),
				new SVector3d(1, 1, 3), new SVector3d(2, 2, 3), new SVector3d(0, 2, 3)));
		generator.addShape(shape);

		Gson gson = new Gson();
		System.out.println(gson.toJson(sceneData));
		System.out.println(gson.toJson(root));
	}
}
