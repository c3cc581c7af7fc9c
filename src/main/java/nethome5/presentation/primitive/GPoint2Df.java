/*
 * Mutable 2D float point with a scratch int flag for per-process marks.
 */
package nethome5.presentation.primitive;

/**
 * 2次元の点.
 */
public class GPoint2Df {
	public float x;

	public float y;

	// 処理ごとに使うフラグ
	public int wideUseFlag;

	public GPoint2Df(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
