/*
 * Plain holder pairing a geometry's uuid with its index and vertex attribute data.
 */
package jp.cynevex.modeljs;

/**
 * three.jsのBufferGeometry.
 */
public class Geometry {
	public String uuid;

	public GeometryData data;
}
