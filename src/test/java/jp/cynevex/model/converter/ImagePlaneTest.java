/*
 * Tests how ThreeJsGenerator turns an image plane into a textured mesh. They cover the uvs on the
 * 4 by 2 rectangle, the uuid chain from material to texture to image, a PNG data URL that keeps
 * the image size, the addImagePlane_back path and the reuse of cacheable images. Each test gets a
 * fresh SceneData and generator.
 */
package jp.cynevex.model.converter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import jp.cynevex.modeljs.Image;
import jp.cynevex.modeljs.Material;
import jp.cynevex.modeljs.Object3D;
import jp.cynevex.modeljs.SceneData;
import jp.cynevex.modeljs.Texture;

public class ImagePlaneTest {
	/**
	 * The uvs are x/4 and −y/2, so the corner (4,2,0) maps to (1,−1).
	 */
	static final double[][] PLANE = { { 0, 0, 0 }, { 4, 0, 0 }, { 4, 2, 0 }, { 0, 2, 0 } };
	static final double[] O = { 0, 0, 0 };
	static final double[] U = { 4, 0, 0 };
	static final double[] V = { 0, 2, 0 };
	// 頂点ごとのuv
	static final float[] EXPECTED_UVS = { 0, 0, 1, 0, 1, -1, 0, -1 };

	SceneData sceneData = new SceneData();
	ThreeJsGenerator generator = new ThreeJsGenerator(sceneData, new Object3D());

	void addPlane(Object image, boolean isCacheable) {
		// dpu 0.25 and dpv 0.5 are the reciprocals of the U and V lengths 4 and 2.
		generator.addImagePlane(PLANE, U, V, O, image, null, isCacheable, 0.25, 0.5, 255, false, null, 0, null);
	}

	@Test
	public void imagePlaneBecomesTexturedMesh() throws Exception {
		BufferedImage bImage = new BufferedImage(3, 5, BufferedImage.TYPE_INT_ARGB);
		addPlane(bImage, false);

		assertArrayEquals(EXPECTED_UVS, sceneData.geometries.get(0).data.attributes.uv.array);
		Material mat = sceneData.materials.get(0);
		Texture texture = sceneData.textures.get(0);
		Image image = sceneData.images.get(0);
		assertEquals(texture.uuid, mat.map);
		assertEquals(image.uuid, texture.image);
		assertArrayEquals(new int[] { 1000, 1000 }, texture.wrap);
		String prefix = "data:image/png;base64,";
		// Decoding the base64 PNG back checks that the 3 by 5 size survives.
		assertTrue(image.url.startsWith(prefix));
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(
				Base64.getDecoder().decode(image.url.substring(prefix.length()))));
		assertEquals(3, decoded.getWidth());
		assertEquals(5, decoded.getHeight());
	}

	@Test
	public void oldImagePlaneNormalizesUvsByImageSize() {
		// dpu and dpv are 0; a 4 by 2 image matches the plane, so dividing by image size gives the
		// same uvs.
		generator.addImagePlane_back(PLANE, U, V, O, new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), null,
				0, 0, 255, false, null, 0, null);
		assertArrayEquals(EXPECTED_UVS, sceneData.geometries.get(0).data.attributes.uv.array);
	}

	@Test
	public void cacheableImageIsReusedAndOtherObjectsAreIgnored() {
		BufferedImage bImage = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		addPlane(bImage, true);
		addPlane(bImage, true);
		// Each plane adds an images entry, but both entries are the same cached instance.
		assertSame(sceneData.images.get(0), sceneData.images.get(1));

		// A String is not an image, so no geometry is added.
		addPlane("not an image", true);
		assertEquals(2, sceneData.geometries.size());
	}
}
