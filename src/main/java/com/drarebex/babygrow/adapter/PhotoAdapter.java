package com.drarebex.babygrow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarebex.babygrow.DetailNoteActivity;
import com.drarebex.babygrow.R;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

/**
 * 日记图片网格: square tiles of the photo paths; the entry "Add" is the tile that opens the picker.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

	/** Photos a note may hold */
	private static final int MAX_PHOTOS = 6;

	private Activity activity;
	/** The activity's own list, so its changes show after notifyDataSetChanged */
	private ArrayList<String> photos;

	public PhotoAdapter(Activity activity, ArrayList<String> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = activity.getLayoutInflater().inflate(R.layout.item_photo, parent, false);
		// Square: as high as one column is wide (the layout manager knows the width while measuring)
		StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
		view.getLayoutParams().height = (manager.getWidth() - manager.getPaddingLeft() - manager.getPaddingRight())
				/ manager.getSpanCount();
		return new PhotoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(PhotoViewHolder holder, final int position) {
		String path = photos.get(position);
		if (path.equals("Add")) {
			holder.photoImg.setImageResource(R.drawable.icon_add);
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PhotoPickerActivity.class);
					intent.putExtra("MAX_COUNT", MAX_PHOTOS - selectedPhotos().size());
					activity.startActivityForResult(intent, DetailNoteActivity.REQUEST_IMG_SEL_CODE);
				}
			});
		} else {
			holder.photoImg.setImageBitmap(decodeScaled(path, holder.itemView.getLayoutParams().height));
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PhotoPagerActivity.class);
					intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos());
					intent.putExtra("CURRENT_ITEM", position);
					((DetailNoteActivity) activity).previewPhoto(intent);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	/** The photos without the "Add" tile */
	private ArrayList<String> selectedPhotos() {
		ArrayList<String> list = new ArrayList<String>(photos);
		list.remove("Add");
		return list;
	}

	/** Decodes the file shrunk by a power of two, no smaller than size px on either side */
	private static Bitmap decodeScaled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		size = Math.max(size, 1);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	static class PhotoViewHolder extends RecyclerView.ViewHolder {
		ImageView photoImg;

		PhotoViewHolder(View itemView) {
			super(itemView);
			photoImg = (ImageView) itemView.findViewById(R.id.photoImg);
		}
	}
}
