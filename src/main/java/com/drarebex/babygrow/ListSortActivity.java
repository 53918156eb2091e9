/*
 * Shows the user's note categories in a grid, with an edit mode that allows selecting, deleting
 * and changing category cover images. Selection state lives in the adapter as a boolean array
 * whose indices match sortList, and every bulk operation walks that array. To change a cover, a
 * popup starts either a gallery pick (request 2) or a camera shot (request 3). Both lead to a crop
 * (request 4), whose bitmap is saved under a new file name in internal storage and written back to
 * each selected Sort. onResume and every change call RefreshView, which reloads the categories and
 * toggles an empty-state view.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.babygrow.adapter.SortListItemButtonAdapter;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.NoteDAO;
import com.drarebex.babygrow.dao.SortDAO;
import com.drarebex.babygrow.entity.Note;
import com.drarebex.babygrow.entity.Sort;
import com.drarebex.babygrow.relative.PopWindow_Dialog;
import com.drarebex.babygrow.util.AnimationUtil;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.ActionBar.zdyActionBar.AbstractAction;
import com.util.Bitmap.BitmapUtil;
import com.util.Bitmap.SelectPicPopupWindow;
import com.util.MD5.MD5;
import com.util.dip2px.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表页面
 */
public class ListSortActivity extends Activity implements OnClickListener {

	/**
	 * Replaced on every RefreshView, and its indices must stay aligned with the adapter's
	 * selection array.
	 */
	private List<Sort> sortList = new ArrayList<Sort>();	//保存所有分类数据
	private GridView sortListView;	//GridView布局，用于展示所有的用户分类
	private PopWindow_Dialog dialogWindow;	//删除分类的组件
	private SelectPicPopupWindow menuWindow;	//修改分类的组件

	private EditSortAction editSortAction;
	private EditEndAction editEndAction;
	private zdyActionBar actionBar;

	private LinearLayout editLayout;	//编辑分类按钮
	private Toast toast;
	private SortListItemButtonAdapter adapter;
	private SortDAO sortDAO = DAOFactory.getSortDAOInstance();
	private NoteDAO noteDAO = DAOFactory.getNoteDAOInstance();
	private RelativeLayout smileLayout;	//没有任何分类时显示的笑脸

	// 修改分类的监听
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The popup is dismissed first, so it closes whichever button was pressed.
			menuWindow.dismiss();

			switch (v.getId()) {
				case R.id.btn_pick_photo:	//选择相册
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 2);
					break;

				case R.id.btn_take_photo:	//选择拍照
					Intent intent2 = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to cache.jpg in external storage; case 3 of
					// onActivityResult reads the same path back.
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(),
							"cache.jpg")));
					startActivityForResult(intent2, 3);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_menu);
		init();
	}

	/**
	 * 初始化组件
	 */
	private void init() {

		// A single Toast is reused for both "nothing selected" cases.
		toast = Toast.makeText(this, R.string.noSele, Toast.LENGTH_SHORT);
		// 20dp is converted to pixels, so the drawer icons have the same physical size on any
		// screen density.
		int width = DensityUtil.dip2px(this, 20);
		int height = DensityUtil.dip2px(this, 20);
		((TextView) findViewById(R.id.tv1))
				.setCompoundDrawables(
						BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_check_all_false), 0, 0, width,
								height), null, null, null);
		((TextView) findViewById(R.id.tv2))
				.setCompoundDrawables(
						BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_dele_3), 0, 0, width, height),
						null, null, null);
		((TextView) findViewById(R.id.tv3))
				.setCompoundDrawables(
						BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_edit_cover), 0, 0, width,
								height),
						null, null, null);
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		smileLayout = (RelativeLayout) findViewById(R.id.smileLayout);
		findViewById(R.id.createNoteBtn).setBackgroundResource(MyApp.loginUser.getRoundShapeTheme());

		//获取标题图片的文件名
		String titleImgName = getSharedPreferences("sp", MODE_PRIVATE).getString("MenuImgName", null);
		//从内部存储器获取图像
		Bitmap imgTitle = BitmapFactory.decodeFile(this.getFilesDir().getPath() + "/" + titleImgName);
		if (imgTitle != null) {
			((ImageView) findViewById(R.id.titleImg)).setImageBitmap(imgTitle);
		}

		actionBar = (zdyActionBar) findViewById(R.id.actionbar);
		actionBar.setBackground(MyApp.loginUser.getTheme());
		actionBar.setTitle(R.string.sort_note);
		zdyActionBar.AbstractAction menuAction = new OnBackAction(this, R.drawable.icon_menu, 0);
		editSortAction = new EditSortAction();
		editEndAction = new EditEndAction();
		actionBar.addAction(editSortAction);
		actionBar.setHomeAction(menuAction);
		sortListView = (GridView) findViewById(R.id.sortList);
		// The adapter starts with the empty list; RefreshView hands it each reloaded list.
		adapter = new SortListItemButtonAdapter(this, sortList);
		sortListView.setAdapter(adapter);//GridView通过sortListView设置显示的项目数组
	}
	/**
	 * 分类界面按钮控制
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {//根据布局操作
			case R.id.createNoteBtn:	//创建动态
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("note", new Note());
				intent.putExtras(bundle);
				intent.setClass(this, DetailNoteActivity.class);
				startActivity(intent);//活动间数据传输bundle
				break;

			case R.id.changeBtn:	//修改分类
				// Changing the cover needs at least one selected category; otherwise only the
				// toast is shown.
				boolean[] isChice = adapter.getIsChice();
				boolean isSele = false;
				for (int i = 0; i < isChice.length; i++) {
					if (isChice[i]) {
						isSele = true;
						break;
					}
				}
				if (!isSele) {
					toast.show();//有一个以上选择的分类才能修改分类
				} else {
					menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
					menuWindow.showAtLocation((View) findViewById(R.id.changeBtn), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;

			case R.id.deleAllBtn:	//全选/取消全选分类
				// If any item is unselected, only the unselected ones are toggled, which selects
				// all. Otherwise every item is toggled, which clears all. For example,
				// [true,false,true] toggles index 1 to give all true, and a second press gives all
				// false.
				boolean[] isChiceAll = adapter.getIsChice();
				boolean isFaulse = false;
				for (int i = 0; i < isChiceAll.length; i++) {
					if (!isChiceAll[i]) {
						isFaulse = true;//存在未选中的分类
					}
				}
				if (isFaulse) {
					for (int i = 0; i < isChiceAll.length; i++) {
						if (!isChiceAll[i])
							adapter.chiceState(i);
					}
				} else {
					for (int i = 0; i < isChiceAll.length; i++) {
						adapter.chiceState(i);//全部取消，每次传的是item的数组号
					}
				}
				RefreshView();
				adapter.ViewChiceState();
				break;

			case R.id.deleBtn:	//删除分类
				boolean[] isChciceDele = adapter.getIsChice();
				boolean isCh = false;
				for (int i = 0; i < isChciceDele.length; i++) {
					if (isChciceDele[i]) {
						isCh = true;
						break;
					}
				}
				if (!isCh) {
					toast.show();
				} else {
					OnClickListener confirmListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogWindow.dismiss();
							if (v.getId() == R.id.btn_confirm) {
								// The selection is read again when the user confirms, not when the
								// dialog opened.
								boolean[] isChice = adapter.getIsChice();
								for (int i = 0; i < isChice.length; i++) {
									if (isChice[i]) {
										// sortList is not reloaded until after the loop, so index
										// i still points at the same category while others are
										// deleted.
										Sort mSort = sortList.get(i);
										//删除分类下动态的图片
										List<Note> noteList = noteDAO.queryBySortId(ListSortActivity.this, mSort.getId());
										// Image files are removed before deleteBySort, while the
										// notes can still be queried for their image paths.
										for (Note mNote : noteList) {
											List<String> imgList = mNote.getNoteImgList();
											for (String mImg : imgList) {
												File file = new File(mImg);
												if (file.exists()) {
													file.delete();
												}
											}
										}
										//删除分类icon
										File file = new File(ListSortActivity.this.getFilesDir().getPath() + "/",
												mSort.getSortIcon());
										if (file.exists()) {
											file.delete();
										}
										// The category's notes are deleted before the category row
										// itself.
										noteDAO.deleteBySort(ListSortActivity.this, mSort.getId());
										sortDAO.deleteById(ListSortActivity.this, mSort.getId());
									}
								}
								RefreshView();
							}
						}
					};
					dialogWindow = new PopWindow_Dialog(this, getString(R.string.dele), getString(R.string.confirm_dele),
							confirmListener);
					dialogWindow.showAtLocation((View) findViewById(R.id.deleBtn), Gravity.BOTTOM
									| Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
				break;
		}

	}



	/**
	 * 初始化数据
	 */
	private void RefreshView() {
		// A new list object is returned, so it has to be passed to the adapter as well as stored
		// here.
		sortList = sortDAO.queryByUserId(ListSortActivity.this, MyApp.loginUser.getId());
		adapter.setmAppList(sortList);
		adapter.notifyDataSetChanged();
		// With no categories, the smile layout replaces the grid.
		if (sortList.size() == 0) {
			smileLayout.setVisibility(View.VISIBLE);
			sortListView.setVisibility(View.GONE);
		} else {
			smileLayout.setVisibility(View.GONE);
			sortListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return, so categories and covers changed elsewhere are
		// shown.
		RefreshView();//刷新界面
	}

	//裁剪图片
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 49);//图片的比例
		intent.putExtra("aspectY", 32);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 220);
		intent.putExtra("outputY", 144);
		// The cropped bitmap comes back inline in the result extras under "data", which
		// setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					// A gallery pick returns the chosen image's URI in the result intent.
					startPhotoZoom(data.getData());//返回的地址
				}
				break;

			case 3:
				if (resultCode == RESULT_OK) {
					startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/cache.jpg")));
				}
				break;

			case 4:
				// Only the presence of result data is checked here, not resultCode.
				if (data != null) {
					setPicToView(data);
				}
				break;
		}
	}

	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();//返回数据
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");//获取包裹的数据
			// The corners are rounded with a 3dp radius converted to pixels.
			photo = BitmapUtil.ToRoundCorner(photo, DensityUtil.dip2px(this, 3));
			boolean[] isChice = adapter.getIsChice();
			for (int i = 0; i < isChice.length; i++) {
				if (isChice[i]) {
					Sort mSort = sortList.get(i);
					//删除旧图片
					File file = new File(ListSortActivity.this.getFilesDir().getPath() + "/", mSort.getSortIcon());
					if (file.exists()) {
						file.delete();
					}
					//保存最新图片
					Time time = new Time("GMT+8");
					time.setToNow();//设置时间为当前系统时间
					int year = time.year;
					int month = time.month;
					int day = time.monthDay;
					int minute = time.minute;
					int hour = time.hour;
					int sec = time.second;
					// The name is the MD5 of the current time to the second, plus the sort id. The
					// id suffix keeps names distinct when several categories are updated within
					// the same second.
					String objName = MD5.Md5(year + "-" + month + "- " + day + "- " + hour + "- " + minute + "- " + sec)
							+ mSort.getId() + ".jpg";
					BitmapUtil.SaveBitmapForFileName(this, photo, objName);
					mSort.setSortIcon(objName);
					// Stores the new icon file name, so the saved bitmap is linked to the
					// category.
					sortDAO.replace(this, mSort);
				}
			}
			RefreshView();
		}
	}

	/**
	 * 编辑分类
	 */
	private class EditSortAction extends AbstractAction {
		public EditSortAction() {
			super(0, R.string.edit);
		}
		@Override
		public void performAction(View view) {//显示编辑栏，切换显示动作
			editLayout.setVisibility(View.VISIBLE);
			editLayout.setAnimation(AnimationUtil.moveToViewLocation());//编辑栏移动到指定位置
			actionBar.removeAction(editSortAction);
			actionBar.addAction(editEndAction);
			// Switches the adapter into check mode; the notify call then redraws the grid.
			adapter.setmCheck(true);
			adapter.notifyDataSetChanged();//通知改变
		}
	}
	/**
	 * 完成修改
	 */
	private class EditEndAction extends AbstractAction {
		public EditEndAction() {
			super(0, R.string.fin);
		}
		@Override
		public void performAction(View view) {//移动到最底部，切换显示动作
			// Hides the edit bar, puts EditSortAction back, and turns the adapter's check mode
			// off.
			editLayout.setVisibility(View.GONE);
			editLayout.setAnimation(AnimationUtil.moveToViewBottom());
			actionBar.removeAction(editEndAction);
			actionBar.addAction(editSortAction);
			adapter.setmCheck(false);
			adapter.notifyDataSetChanged();
		}

	}

}
