/*
 * A TextView whose typeface is chosen by name from the asset file "fonts/<name>.ttf", with
 * "stxihei" as the default. When inflated from XML, it reads a bare typefaceName attribute, either
 * as a string reference or as literal text. The three names MyApp knows reuse that application
 * object's shared typefaces, so the application context must be a MyApp.
 */
package com.drarebex.babygrow.relative;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;

public class FontTextView extends TextView {
	/**
	 * Stored only for later asset loading in setTypefaceName.
	 */
	private Context mContext;
	/**
	 * Constructors always see this initial value, since only the setter assigns it.
	 */
	private String TypefaceName = "stxihei";

	public FontTextView(Context context) {
		super(context);
		mContext = context;
		// The check passes because the field still holds "stxihei", so the default asset font is
		// applied.
		if (TypefaceName != null && !"".equals(TypefaceName)) {
			Typeface mType = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + TypefaceName + ".ttf");
			this.setTypeface(mType);
		}
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		MyApp mApp = (MyApp) context.getApplicationContext();
		// A resource reference gives a nonzero id that is resolved to a string; a literal gives 0,
		// and its raw text is read instead.
		int i = attrs.getAttributeResourceValue(null, "typefaceName", 0);
		String tyname = null;
		if (i != 0) {
			tyname = context.getResources().getString(i);
		} else {
			tyname = attrs.getAttributeValue(null, "typefaceName");
		}
		// No usable name means the default font from assets.
		if (tyname == null || "".equals(tyname)) {
			Typeface mType = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + TypefaceName + ".ttf");
			this.setTypeface(mType);
		} else {
			// Any other non-empty name is loaded from assets.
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

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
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
		// Any non-empty name is loaded from assets first. The branch below then replaces it with
		// the shared typeface for the three known names, while other names keep the asset font.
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
	 * Replaces the stored name and reloads the font from assets on every call, shared names
	 * included.
	 */
	public void setTypefaceName(String typefaceName) {
		this.TypefaceName = typefaceName;
		Typeface mType = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/" + TypefaceName + ".ttf");
		this.setTypeface(mType);
		System.gc();
	}

}
