// Stand-in for the photo picker library's PhotoPagerActivity: pages through the "SELECTED_PHOTOS"
// paths from "CURRENT_ITEM" on; Delete removes the shown one; Back returns the rest as
// "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {

	private ArrayList<String> mPhotos;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotos = getIntent().getStringArrayListExtra("SELECTED_PHOTOS");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		Button delete = new Button(this);
		delete.setText("Delete");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotos.remove(mPager.getCurrentItem());
				if (mPhotos.isEmpty()) {
					onBackPressed();
				} else {
					mPager.getAdapter().notifyDataSetChanged();
				}
			}
		});
		root.addView(delete, new LinearLayout.LayoutParams(-1, -2));
		mPager = new ViewPager(this);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPhotos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoPagerActivity.this);
				image.setImageBitmap(PhotoPickerActivity.decode(mPhotos.get(position), getResources().getDisplayMetrics().widthPixels));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// Pages are rebuilt after a delete.
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		mPager.setCurrentItem(getIntent().getIntExtra("CURRENT_ITEM", 0));
		root.addView(mPager, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", mPhotos));
		super.onBackPressed();
	}
}
