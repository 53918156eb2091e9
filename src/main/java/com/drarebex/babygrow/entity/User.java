/*
 * Holds a user's profile: id, name, sex, birth date, head icon, serial number, unit choice and
 * theme style. Theme style 1 to 3 picks matching colour and round-shape drawable resources, and
 * age is worked out from the birth date against the current time. Two User objects are equal when
 * their ids match.
 */
package com.drarebex.babygrow.entity;

import com.drarebex.babygrow.R;
import com.drarebex.babygrow.application.MyApp;
import com.util.Calendar.DateDistance;

import java.util.Calendar;
import java.util.Date;

public class User {

	private int id;
	private int unitType = 0;//0为kg
	private int themeStyle=1;
	private int sex;
	private String name;
	private String headIcon;
	private int serialNum;
	private Date birthdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUnitType() {
		// The app-wide MyApp.isUnitKg flag overrides the stored value and forces 0.
		if (MyApp.isUnitKg) {
			return 0;
		}
		return unitType;
	}

	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	
	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getThemeStyle() {
		return themeStyle;
	}
	
	public int getTheme() {
		// Styles 1, 2 and 3 map to their own colours; any other value falls back to the style 1
		// colour, as getRoundShapeTheme does for drawables.
		switch(themeStyle){
		case 1:
		  return R.color.warm_purple;
		case 2:
			return R.color.fresh_green;
		case 3:
			return R.color.warm_sand;
		}
		return R.color.warm_purple;
	}
	
	public int getRoundShapeTheme() {
		switch(themeStyle){
		case 1:
		  return R.drawable.bg_round_warm_purple_shape;
		case 2:
			return R.drawable.bg_round_fresh_green_shape;
		case 3:
			return R.drawable.bg_round_warm_sand_shape;
		}
		return R.drawable.bg_round_warm_purple_shape;
	}

	public void setThemeStyle(int themeStyle) {
		this.themeStyle = themeStyle;
	}

	public int getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}
	public long[] getAgeYMD() {
		return DateDistance.getDistanceDate(Calendar.getInstance().getTime(),birthdate);
		
	}
	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so two users with different names but the same id 3 are equal;
		// for a non-User argument the Object identity check applies, which is false here.
		if (o instanceof User) {
			User user = (User) o;
			return getId() == user.getId();
		}
		return super.equals(o);
	}

	public String toString() {
		return String.valueOf(getId());
	}

}
