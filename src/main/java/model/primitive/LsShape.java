/*
 * Shape made of a mutable list of polygon surfaces, plus fill color, optional transform and a
 * two-sided flag; getVertices merges the surfaces' vertices in first-seen order.
 */
package model.primitive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import model.shape.primitive.SMatrix4d;
import model.shape.primitive.SVector3d;

/**
 * 多角形の面からなるシェイプ.
 */
public class LsShape {
	// nullなら白
	public Color fillColor;

	// nullなら変換しない
	public SMatrix4d tempMatrix;

	public boolean drawBothSide;

	protected List<LsSurface> surfaces = new ArrayList<>();

	public List<LsSurface> getSurfaces() {
		return surfaces;
	}

	// 面が使う頂点を重複なしで返す
	public List<SVector3d> getVertices() {
		List<SVector3d> vertices = new ArrayList<>();
		for (LsSurface surface : surfaces) {
			for (SVector3d v : surface.getVertices()) {
				// contains relies on the inherited value equals, so equal coordinates from
				// different surfaces collapse to one entry; the scan is quadratic.
				if (!vertices.contains(v)) {
					vertices.add(v);
				}
			}
		}
		return vertices;
	}
}
