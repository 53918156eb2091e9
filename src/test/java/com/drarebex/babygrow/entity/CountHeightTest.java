/*
 * Checks that CountHeight keeps one height as tenths of an inch, feet, inch tenths and whole
 * centimetres, whichever setter is used.
 */
package com.drarebex.babygrow.entity;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CountHeightTest {

	private static int[] parts(CountHeight h) {
		return new int[] {h.getHeight(), h.getFtHeight(), h.getInHeight(), h.getCmHeight()};
	}

	@Test
	public void heightInTenthsOfAnInch() {
		CountHeight h = new CountHeight();
		// 100 cm is 393.7 tenths: rounded to 394, last digit down to 0 or 5.
		h.setCmHeight(100, 0);
		// 390 tenths is 39.0 in, split as 3 ft and 30 tenths.
		assertArrayEquals(new int[] {390, 3, 30, 100}, parts(h));
		h.setCmHeight(50, 0);
		// For 50 cm, 196.85 tenths rounds to 197 and then down to 195, which is 1 ft 7.5 in.
		assertArrayEquals(new int[] {195, 1, 75, 50}, parts(h));
		h.setFtInHeight(2, 15, 0);
		// 2 ft 1.5 in is 255 tenths, and 64.77 cm is kept as 64.
		assertArrayEquals(new int[] {255, 2, 15, 64}, parts(h));
		h.setHeight(120, 0);
		// 120 tenths is 12.0 in, exactly 1 ft, and 30.48 cm is kept as 30.
		assertArrayEquals(new int[] {120, 1, 0, 30}, parts(h));
	}
}
