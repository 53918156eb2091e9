// Stand-in for the photo picker library's PhotoPickerActivity: a grid of the device's images to tick
// (up to the int extra "MAX_COUNT"); Done returns the ticked file paths as "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

	private final ArrayList<String> mPhotos = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private int mMaxCount;
	private int mCellSize;
	private Button mDone;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the MAX_COUNT extra is read in this stub, whereas the library's picker also takes
		// options such as whether to show a camera cell and the grid's column count; here there is
		// no camera cell and the grid always has three columns.
		mMaxCount = getIntent().getIntExtra("MAX_COUNT", 9);
		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPhotos.add(cursor.getString(0));
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mDone = new Button(this);
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", mSelected));
				finish();
			}
		});
		root.addView(mDone, new LinearLayout.LayoutParams(-1, -2));
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		mAdapter = new GridAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPhotos.get(position);
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < mMaxCount) {
					mSelected.add(path);
				} else {
					Toast.makeText(PhotoPickerActivity.this, "At most " + mMaxCount + " photos", Toast.LENGTH_SHORT).show();
				}
				showCount();
				mAdapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
		showCount();
	}

	private void showCount() {
		mDone.setText("Done (" + mSelected.size() + "/" + mMaxCount + ")");
	}

	// Decodes the file scaled down so its shorter side is not much over size pixels.
	static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(PhotoPickerActivity.this);
				ImageView image = new ImageView(PhotoPickerActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(mCellSize, mCellSize));
				CheckBox check = new CheckBox(PhotoPickerActivity.this);
				// The tick only shows the state: the grid's item click changes it.
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
			}
			String path = mPhotos.get(position);
			((ImageView) cell.getChildAt(0)).setImageBitmap(decode(path, mCellSize));
			((CheckBox) cell.getChildAt(1)).setChecked(mSelected.contains(path));
			return cell;
		}
	}
}
