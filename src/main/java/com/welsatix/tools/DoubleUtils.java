package com.welsatix.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic done in decimal, so 0.1 + 0.2 gives 0.3. Prices arrive as float fields
 * widened to double; a value that is exactly a float is read by its float digits (12.3f counts
 * as 12.3, not 12.300000190734863).
 */
public class DoubleUtils {

	public static double add(double a, double b) {
		return decimal(a).add(decimal(b)).doubleValue();
	}

	public static double sub(double a, double b) {
		return decimal(a).subtract(decimal(b)).doubleValue();
	}

	public static double mul(double a, double b) {
		return decimal(a).multiply(decimal(b)).doubleValue();
	}

	/** Two decimals, rounded half up: 3.5 gives "3.50", 2.005 gives "2.01". */
	public static String getDouble2dec(double d) {
		return decimal(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal decimal(double d) {
		float f = (float) d;
		if (f == d && !Float.isInfinite(f)) {
			return new BigDecimal(Float.toString(f));
		}
		return new BigDecimal(Double.toString(d));
	}
}
