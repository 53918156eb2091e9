/*
 * Edits a diary note passed in as the Serializable extra "note": its date, its text and up to six
 * photos. The photos show in a three-column grid, with a trailing "Add" entry when there is room.
 * Tapping the finish action runs addNote. addNote keeps or deletes the note's earlier images,
 * copies new picks into app storage, and finds or creates the month Sort for the note. For a new
 * Sort it renders a 220x144 rounded thumbnail from the first image. It then inserts or updates the
 * note. onActivityResult merges photo-preview and photo-select results back into selectedPhotos
 * and re-balances the "Add" entry.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.babygrow.adapter.PhotoAdapter;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.NoteDAO;
import com.drarebex.babygrow.dao.SortDAO;
import com.drarebex.babygrow.entity.Note;
import com.drarebex.babygrow.entity.Sort;
import com.drarebex.babygrow.relative.PopWindow_Option;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.EditText.UnderLineEditText;
import com.util.File.FileControl;
import com.util.MD5.MD5;
import com.util.dip2px.DensityUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加日记
 *
 */
@SuppressWarnings("deprecation")
public class DetailNoteActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a photo preview (2) from a photo selection
	 * (3).
	 */
	public final static int REQUEST_IMG_VIEW_CODE = 2;
	public final static int REQUEST_IMG_SEL_CODE = 3;
	
	private PopupWindow pop = null;
	private Note note;
	private UnderLineEditText noteDetail;
	private TextView selectMonth;
	private NoteDAO noteDAO = DAOFactory.getNoteDAOInstance();
	private SortDAO sortDAO = DAOFactory.getSortDAOInstance();

	RecyclerView recyclerView;
	PhotoAdapter photoAdapter;
	/**
	 * Working list for the grid. It holds photo paths, plus the literal "Add" as an extra entry
	 * while fewer than six photos are shown.
	 */
	ArrayList<String> selectedPhotos = new ArrayList<String>();

	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_note);
		
		init();
	}
	
	private void init(){

		int txtWidth = DensityUtil.dip2px(this, 25);
		int txtHeight = DensityUtil.dip2px(this, 25);
		selectMonth = (TextView) findViewById(R.id.selectMonth);
		noteDetail = (UnderLineEditText) findViewById(R.id.noteDetail);
		selectMonth.setCompoundDrawables(BitmapUtil.SetBound(this.getResources().getDrawable(R.drawable.icon_date),0,0,txtWidth,txtHeight),
				null, null, null);
		((TextView)findViewById(R.id.note)).setCompoundDrawables(BitmapUtil.SetBound(this.getResources().getDrawable(R.drawable.icon_note),0,0,txtWidth,txtHeight),
				null, null, null);

		zdyActionBar mActionBar = (zdyActionBar) findViewById(R.id.actionbar);
		mActionBar.setBackground(MyApp.loginUser.getTheme());
		mActionBar.setTitle(R.string.createNote);
		mActionBar.setHomeAction(new OnBackAction(this,R.drawable.icon_back,0));
		mActionBar.addAction(new FinishAction());

		// The "note" extra is required: extras and the note are used without a null check.
		note = (Note) getIntent().getExtras().getSerializable("note");

		if(note.getNoteImgList()!=null)
			selectedPhotos.addAll(note.getNoteImgList());

		selectMonth.setText(note.getNoteDate()==null?"":MyApp.defaultDF.format(note.getNoteDate()));
		noteDetail.setText(note.getNoteDetail()==null?"":note.getNoteDetail());

        recyclerView = (RecyclerView) findViewById(R.id.img_view);
        photoAdapter = new PhotoAdapter(this,selectedPhotos);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,
				StaggeredGridLayoutManager.VERTICAL));
		recyclerView.setAdapter(photoAdapter);
		// The "Add" entry is appended only while fewer than six photos are present, so a full set
		// shows no add tile.
		if(selectedPhotos.size()<6){
			selectedPhotos.add("Add");
		}
		photoAdapter.notifyDataSetChanged();

		noteDetail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter with a key event hides the soft keyboard and is consumed; other editor
				// actions return false for default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					return true;
				}
				return false;
			}
		});
				
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.selectMonthLayout:
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			// Hides the keyboard first, then shows PopWindow_Option's popup anchored to the tapped
			// row with selectMonth as its text target.
			PopWindow_Option.showPopWindow(pop,v, this, selectMonth, null,1,null);
			break;
		default:
			break;
		}
	}
	
	private boolean addNote(){

		// An empty date stops the save with a toast, and the caller keeps the screen open.
		if(selectMonth.getText().toString().isEmpty()){
			Toast.makeText(getApplicationContext(), R.string.please_selectdate, Toast.LENGTH_SHORT).show();
			return false;
		}

		try {
			// If parsing fails, the exception is only printed and the note keeps its earlier date.
			note.setNoteDate(MyApp.defaultDF.parse(selectMonth.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		note.setNoteDetail(noteDetail.getText().toString());


		// imglist starts as a copy of the saved paths so that entries can be dropped while the
		// original list is iterated.
		ArrayList<String> imglist = new ArrayList<String>();
		imglist.addAll(note.getNoteImgList());
		// 已保存的图片：仍被选中的保留，其余删除文件
		for(String path:note.getNoteImgList()){
			// A saved path that is still selected is taken out of selectedPhotos so the copy loop
			// below does not copy it again; a deselected one loses its file and its list entry.
			if(selectedPhotos.contains(path)){
				selectedPhotos.remove(path);
			}else{
				File file=new File(path);
				if(file.exists())
					file.delete();
				imglist.remove(path);
			}
		}




		Time t = new Time("GMT+8");
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int minute = t.minute;
		int hour = t.hour; // 0-23
		int second = t.second;
		// What remains in selectedPhotos is new picks plus possibly "Add", which is skipped. Each
		// new pick is copied into the app files directory, and a copy that throws is left out of
		// the list.
		for(int i=0;i<selectedPhotos.size();i++){
			if(!selectedPhotos.get(i).equals("Add")){
				// Every photo in one save shares the same time-based hash, so the appended index i
				// is what keeps their file names apart.
				fileName = MD5.Md5(year + "-" + month + "- " + date + "- " + hour + "- " + minute + "- " +second) + i + ".jpg";
				try {
					FileControl.copyFile(selectedPhotos.get(i), getFilesDir().getPath()+"/"+fileName);
					imglist.add(getFilesDir().getPath()+"/"+fileName);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		note.setNoteImgList(imglist);

		List<Sort> sorts = sortDAO.queryByUserId(this, MyApp.loginUser.getId());
		Sort sort = null;
		for(Sort sort2:sorts){
			// Sorts are matched by month string, and the first sort with the same month as the
			// note is reused.
			if(sort2.getSortDateMonth(this).equals(note.getNoteDateMonth(this))){
				sort = sort2;
				break;
			}
		}

		if(sort==null){
			sort = new Sort();

			Calendar sortDate = Calendar.getInstance();
			sortDate.setTime(note.getNoteDate());
			// A new sort is dated the first day of the note's month.
			sortDate.set(Calendar.DATE, 1);

			sort.setSortDate(sortDate.getTime());
			if(note.getNoteImgList()!=null&&note.getNoteImgList().size()>0){
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// The first decode reads only the image size into outWidth and outHeight, without
				// loading pixels.
				bitmapOptions.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(note.getNoteImgList().get(0),bitmapOptions);
				//图片的大小
				int  inWidth = bitmapOptions.outWidth;
				int  inHeight= bitmapOptions.outHeight;
				//避免抖动
		        bitmapOptions.inDither = false;

		        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        bitmapOptions.inSampleSize = 1;
		        //按目标尺寸 220x144 计算采样率
		        if (inWidth != 0 && inHeight != 0) {
		        	int outWidth=220;
		            int outHeight=144;
		            int widthRatio = inWidth/outWidth;
		            int heightRatio= inHeight/outHeight;
		            // The sample size is the mean of the two ratios to 220x144. Example: 3264x2448
		            // gives ratios 14 and 17, so inSampleSize 15. A result of 0 or 1 decodes at
		            // full size.
		            bitmapOptions.inSampleSize = (widthRatio+heightRatio)/2;
		        }

		        bitmapOptions.inJustDecodeBounds = false;
		        bitmap = BitmapFactory.decodeFile(note.getNoteImgList().get(0),bitmapOptions);

				//裁剪原始图片
				int bw, bh, sx, sy;
				// 55:36 is the same ratio as 220:144, so cropping to that ratio and then scaling
				// gives an undistorted 220x144 icon.
				bw = 55;
				bh = 36;
				sx = 0;
				sy = 0;

				bitmap = BitmapUtil.ImageCrop(bitmap, bw, bh);
				Matrix m = new Matrix();
				// Scale factors are computed per axis, so the output is exactly 220x144 whatever
				// size the crop returns.
				m.postScale(220f / bitmap.getWidth(), 144f / bitmap.getHeight());
				Bitmap des = Bitmap.createBitmap(bitmap, sx, sy, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
				des = BitmapUtil.ToRoundCorner(des, DensityUtil.dip2px(this, 3));
				// The second entry returned by SaveBitmap is stored as the sort's icon.
				String[] uris = BitmapUtil.SaveBitmap(this,des);
				sort.setSortIcon(uris[1]);
			}
			sort.setUserId(MyApp.loginUser.getId());
			// replace is called only for a newly built sort; an existing matching sort is left
			// unchanged.
			sortDAO.replace(this,sort);
		}



		note.setSortId(sort.getId());
		// An id of 0 marks a note not yet stored, so it is inserted; any other id updates the
		// existing row.
		if(note.getId()==0)
			noteDAO.insert(this, note);
		else
			noteDAO.update(this,note);

		return true;
	}

	private class FinishAction extends zdyActionBar.AbstractAction{

		public FinishAction() {
			super(0,R.string.finish);
		}

		@Override
		public void performAction(View view) {
			
			// The screen is left only when addNote returns true, so a missing date keeps the user
			// on the form.
			if(addNote()){
				onBackPressed();
			}
		}
	}
	public void previewPhoto(Intent intent) {
		startActivityForResult(intent, REQUEST_IMG_VIEW_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ArrayList<String> photos = null;
			if (data != null) {
				photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
			}
			switch (requestCode) {
				case REQUEST_IMG_VIEW_CODE:
					// A preview result replaces the whole list, and a select result prepends the
					// returned paths ahead of the current ones.
					selectedPhotos.clear();
					if (photos != null) {
						selectedPhotos.addAll(0, photos);
					}
					break;
				case REQUEST_IMG_SEL_CODE:
					if (photos != null) {
						selectedPhotos.addAll(0, photos);
					}
					break;
			}
			// Re-balances "Add": it is removed when the list exceeds six entries and appended when
			// it is missing and there are fewer than six. Example: four photos plus "Add" and two
			// new picks make seven entries, so "Add" is dropped.
			if(selectedPhotos.contains("Add")){
				if(selectedPhotos.size()>6)
					selectedPhotos.remove("Add");
			}else{
				if(selectedPhotos.size()<6)
					selectedPhotos.add("Add");
			}
			photoAdapter.notifyDataSetChanged();
		}
	}
}
