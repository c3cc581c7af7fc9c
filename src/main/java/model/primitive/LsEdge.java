/*
 * Directed edge holding the two vertex references it was given, start to end.
 */
package model.primitive;

import model.shape.primitive.SVector3d;

/**
 * 面の1辺. 2頂点を結ぶ.
 */
public class LsEdge {
	public SVector3d start;

	public SVector3d end;

	public LsEdge(SVector3d start, SVector3d end) {
		this.start = start;
		this.end = end;
	}
}
