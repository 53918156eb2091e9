/*
 * Checks UnitUtil's weight and length conversions, each rounded to the precision the test applies.
 */
package com.drarebex.babygrow.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

public class UnitUtilTest {

	private static void near(double expected, BigDecimal actual, double delta) {
		assertEquals(expected, actual.doubleValue(), delta);
	}

	@Test
	public void weightsAsTheScreensRoundThem() {
		// 1 kg gives exactly 2.2 lb and 3.5 kg exactly 7.72 lb, so kgTolb's result compares with
		// no tolerance.
		near(2.2, UnitUtil.kgTolb(1), 0);
		near(7.72, UnitUtil.kgTolb(3.5f), 0);
		near(3.5, UnitUtil.lbTokg(7.72f).setScale(3, BigDecimal.ROUND_HALF_UP), 0.002);
		// The scale's ounce unit: 16.015625 to the pound, and back.
		near(123.6, UnitUtil.lbTooz(7.72f).setScale(1, BigDecimal.ROUND_DOWN), 0);
		near(7.72, UnitUtil.ozTolb(123.64f).setScale(2, BigDecimal.ROUND_HALF_UP), 0);
		BigDecimal[] lboz = UnitUtil.lbTolboz(7.72f);
		near(7, lboz[0].setScale(0, BigDecimal.ROUND_DOWN), 0);
		// 123.64 total ounces less 7 × 16 leaves 11.64, which rounds to the asserted 11.6.
		near(11.6, lboz[1].setScale(1, BigDecimal.ROUND_HALF_UP), 0);
		// 8 oz is half a pound, so the result is 7.5.
		near(7.5, UnitUtil.lbozTolb(7, 8), 0);
	}

	@Test
	public void lengthsBothWays() {
		near(19.7, UnitUtil.cmToinch(50).setScale(1, BigDecimal.ROUND_DOWN), 0);
		// Converting back gives 50 to within a thousandth.
		near(50, UnitUtil.inchTocm(UnitUtil.cmToinch(50).floatValue()), 0.001);
	}
}
