/*
 * Single-constant enum choosing which faces of a material are drawn.
 */
package jp.cynevex.modeljs.types;

/**
 * マテリアルの描画面.
 */
public enum SideType {
	DoubleSide
}
