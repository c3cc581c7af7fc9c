/*
 * Angle helper for the turn between two lines meeting at a vertex.
 */
package nethome5.util;

public class ToolMath {

	/**
	 * (x2, y2)から(x1, y1)への線を反時計回りに(x3, y3)への線まで回す角度.
	 *
	 * @return 0以上2π未満のラジアン
	 */
	public static double getAngle2Lines(double x1, double y1, double x2, double y2, double x3, double y3) {
		double angle = Math.atan2(y3 - y2, x3 - x2) - Math.atan2(y1 - y2, x1 - x2);
		// Example: directions 3π/4 and −3π/4 give −3π/2, which is returned as π/2.
		return angle < 0 ? angle + 2 * Math.PI : angle;
	}
}
