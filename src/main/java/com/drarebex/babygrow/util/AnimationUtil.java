package com.drarebex.babygrow.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 编辑栏滑入滑出动画
 */
public class AnimationUtil {

	private static final long DURATION = 300;

	/**
	 * Slides a view in from one own height below to its place.
	 */
	public static TranslateAnimation moveToViewLocation() {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * Slides a view from its place down by one own height.
	 */
	public static TranslateAnimation moveToViewBottom() {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(DURATION);
		return animation;
	}
}
