/*
 * Scene node with a uuid and an ordered, initially empty child list; addChild appends without any
 * checks.
 */
package jp.cynevex.modeljs;

import java.util.ArrayList;
import java.util.List;

/**
 * three.jsのObject3D.
 */
public class Object3D {
	public String uuid;

	public List<Object3D> children = new ArrayList<>();

	public void addChild(Object3D child) {
		children.add(child);
	}
}
