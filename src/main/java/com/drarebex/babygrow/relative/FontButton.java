/*
 * A Button whose typeface is picked by name, either when it is built or later through the setter.
 * A name maps to the asset file "fonts/<name>.ttf", and "stxihei" is used when no name is given.
 * The XML constructors read a typefaceName attribute. For three known names they reuse typefaces
 * held by the MyApp application object; other names are loaded from assets. Those constructors
 * cast the application context to MyApp, so the app must run with that application class.
 */
package com.drarebex.babygrow.relative;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.drarebex.babygrow.application.MyApp;

public class FontButton extends Button {
	/**
	 * Kept only so setTypefaceName can reach the assets after construction.
	 */
	private Context mContext;
	/**
	 * Names the asset to load. Field initializers run before any constructor body, so every
	 * constructor sees "stxihei" here; only setTypefaceName changes it.
	 */
	private String TypefaceName = "stxihei";

	/**
	 * new出来控件时调用
	 * 
	 * @param context
	 */
	public FontButton(Context context) {
		super(context);
		mContext = context;
		// The field still holds its initial value here, so this branch loads the default font from
		// assets.
		if (TypefaceName != null && !"".equals(TypefaceName)) {
			Typeface mType = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + TypefaceName + ".ttf");
			this.setTypeface(mType);
		}

	}

	/**
	 * 容器中引用控件调用
	 * 
	 * @param context
	 * @param attrs
	 */
	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		MyApp mApp = (MyApp) context.getApplicationContext();
		// The attribute is read with no namespace, so it is written bare in XML. A reference such
		// as @string/... yields its resource id, which is resolved to text. A literal yields 0
		// here and is then read as plain text.
		int i = attrs.getAttributeResourceValue(null, "typefaceName", 0);
		String tyname = null;
		if (i != 0) {
			tyname = context.getResources().getString(i);
		} else {
			tyname = attrs.getAttributeValue(null, "typefaceName");
		}
		// A missing or empty attribute falls back to the default asset font.
		if (tyname == null || "".equals(tyname)) {
			Typeface mType = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + TypefaceName + ".ttf");
			this.setTypeface(mType);
		} else {
			// The three known names take the shared MyApp typefaces; any other name is loaded from
			// assets.
			if ("segoe_ui".equals(tyname)) {
				this.setTypeface(mApp.getSegoeUiTypeface());
			} else if ("segoe_ui_light".equals(tyname)) {
				this.setTypeface(mApp.getSegoeUiLightTypeface());
			} else if ("stxihei".equals(tyname)) {
				this.setTypeface(mApp.getStxiheiTypeface());
			} else {
				this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + tyname + ".ttf"));
			}
		}

	}

	/**
	 * 容器中引用控件调用，带有style
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public FontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		MyApp mApp = (MyApp) context.getApplicationContext();
		int i = attrs.getAttributeResourceValue(null, "typefaceName", 0);
		String tyname = null;
		if (i != 0) {
			tyname = context.getResources().getString(i);
		} else {
			tyname = attrs.getAttributeValue(null, "typefaceName");
		}
		// Unlike the two-argument constructor, any non-empty name is first loaded from assets. The
		// checks below then swap in the shared MyApp typeface for the three known names, and any
		// other name keeps its asset font.
		if (tyname != null && !"".equals(tyname)) {
			Typeface mType = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + tyname + ".ttf");
			this.setTypeface(mType);
		}
		if (tyname == null || "".equals(tyname)) {
			Typeface mType = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + TypefaceName + ".ttf");
			this.setTypeface(mType);
		} else {
			if ("segoe_ui".equals(tyname)) {
				this.setTypeface(mApp.getSegoeUiTypeface());
			} else if ("segoe_ui_light".equals(tyname)) {
				this.setTypeface(mApp.getSegoeUiLightTypeface());
			} else if ("stxihei".equals(tyname)) {
				this.setTypeface(mApp.getStxiheiTypeface());
			}
		}
	}

	public String getTypefaceName() {
		return TypefaceName;
	}

	/**
	 * Always loads from assets, even for the names MyApp shares, and applies the new face at once.
	 */
	public void setTypefaceName(String typefaceName) {
		this.TypefaceName = typefaceName;
		Typeface mType = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/" + TypefaceName + ".ttf");
		this.setTypeface(mType);
		System.gc();
	}

}
