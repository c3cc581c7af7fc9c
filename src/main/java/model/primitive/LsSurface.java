/*
 * Polygon face that keeps its points in order, with one edge per point.
 */
package model.primitive;

import java.util.ArrayList;
import java.util.List;

import model.shape.primitive.SVector3d;

/**
 * 多角形の面. 辺は頂点順に並び、最後の辺は先頭の頂点に戻る.
 */
public class LsSurface {
	protected List<SVector3d> vertices = new ArrayList<>();

	protected List<LsEdge> edges = new ArrayList<>();

	public LsSurface(SVector3d... points) {
		for (int i = 0; i < points.length; i++) {
			vertices.add(points[i]);
			// The modulo closes the loop: with three points the last edge runs from points[2] back
			// to points[0], and a single point gives a self edge.
			edges.add(new LsEdge(points[i], points[(i + 1) % points.length]));
		}
	}

	public List<SVector3d> getVertices() {
		return vertices;
	}

	public List<LsEdge> getEdges() {
		return edges;
	}
}
