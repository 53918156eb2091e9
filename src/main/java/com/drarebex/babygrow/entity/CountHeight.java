/*
 * Keeps one height in four linked int forms: an internal Height count (cm / 0.254, with 120 per
 * foot), whole centimetres, feet, and the remainder within the foot. The two- and three-argument
 * setters take one form, derive Height from it and recompute the rest, while the one-argument
 * setters overwrite a single field and leave the others unchanged.
 */
package com.drarebex.babygrow.entity;

import java.math.BigDecimal;

public class CountHeight {
	private int Height;
	private int cmHeight;
	private int FtHeight;
	private int InHeight;

	public int getHeight() {
		return Height;
	}

	public int getCmHeight() {
		return cmHeight;
	}

	public int getFtHeight() {
		return FtHeight;
	}

	public int getInHeight() {
		return InHeight;
	}

	public void setHeight(int Height) {
		this.Height = Height;
	}

	public void setCmHeight(int cmHeight) {
		this.cmHeight = cmHeight;
	}

	public void setFtHeight(int FtHeight) {
		this.FtHeight = FtHeight;
	}

	public void setInHeight(int InHeight) {
		this.InHeight = InHeight;
	}

	public void setHeight(int Height, int type) {
		this.Height = Height;
		FtHeight = countFt(Height);
		InHeight = countIn(Height);
		cmHeight = countCM(Height);
	}

	public void setCmHeight(int cmHeight, int type) {
		this.cmHeight = cmHeight;
		Height = cmCountHeight(cmHeight);
		FtHeight = countFt(Height);
		InHeight = countIn(Height);
	}

	public void setFtInHeight(int Ft, int In, int type) {
		this.FtHeight = Ft;
		InHeight = In;
		Height = FtInCountHeight(Ft, In);
		cmHeight = countCM(Height);
	}

	public int countFt(int Height) {
		// Integer division, so Height 250 gives 2 and the rest, 10, comes from countIn.
		return (Height) / 120;
	}

	// 由cm换算成Height 四舍五入，末位取0或5
	public int cmCountHeight(int cm) {
		String Height;
		// Example: 50 cm gives 196.85..., rounded half-up to 197; the last digit 7 is in 5-9, so
		// the result is 195.
		BigDecimal cmToIn = new BigDecimal(cm / 0.254);
		BigDecimal b = cmToIn.setScale(0, BigDecimal.ROUND_HALF_UP);
		Height = String.valueOf(b);
		Height = Height.substring(0, Height.length() - 1)
				+ (Integer.valueOf(Height.substring(Height.length() - 1))
						.intValue() >= 5
						&& Integer.valueOf(Height.substring(Height.length() - 1))
								.intValue() <= 9 ? "5" : "0");
		return Integer.valueOf(Height);
	}

	public int FtInCountHeight(int Ft, int In) {
		return Ft * 120 + In;
	}

	public int countCM(int Height) {
		// Truncates, so 195 gives 49 rather than 50, and a cm-to-Height-to-cm round trip can lose
		// a centimetre.
		return (int) (Height * 0.254);
	}

	public int countIn(int Height) {
		return Height % 120;
	}
}
