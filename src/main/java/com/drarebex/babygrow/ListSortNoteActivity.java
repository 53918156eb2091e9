/*
 * Shows the notes of one sort, chosen by the sortId extra, and lets the user select and delete
 * them. RefreshView loads the list from NoteDAO and runs on every onResume, so the screen is
 * filled once it comes to the front and again after returning from a new note. The Edit and Finish
 * actions swap places on the action bar and turn the adapter's check mode and the bottom edit bar
 * on or off. The select-all and delete buttons read the adapter's per-row flags, which index into
 * noteList as last loaded.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.babygrow.adapter.NoteListItemButtonAdapter;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.NoteDAO;
import com.drarebex.babygrow.entity.Note;
import com.drarebex.babygrow.relative.PopWindow_Dialog;
import com.drarebex.babygrow.util.AnimationUtil;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 根据笔记类型ID获取所有该类型下的笔记
 * ClassName: ListSortNoteActivity 
 */
public class ListSortNoteActivity extends Activity implements OnClickListener{
	/**
	 * Confirm dialog for deleting; kept in a field so the confirm listener, which is built before
	 * the dialog, can dismiss it.
	 */
	private PopWindow_Dialog dialogWindow;
	
	private RelativeLayout smileLayout;
	private ListView noteListView;
	/**
	 * Rows shown by the adapter; each RefreshView replaces the whole list and hands the new one to
	 * the adapter.
	 */
	private List<Note> noteList = new ArrayList<Note>();
	private NoteListItemButtonAdapter adapter;
	private zdyActionBar actionBar;
	private EditSortAction editSortAction;
	private EditEndAction editEndAction;
	
	/**
	 * Built once in init and shown whenever delete is pressed with no row selected.
	 */
	private Toast toast;
	
	private LinearLayout editLayout;
	private PopWindow_Dialog menuWindow;
	
	/**
	 * Sort whose notes are listed; read from the launching intent's extras in init.
	 */
	private int sortId;
	
	private NoteDAO noteDAO = DAOFactory.getNoteDAOInstance();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_menu);
        init();
    }
    
    private void init(){
    	toast = Toast.makeText(this, R.string.noSele, Toast.LENGTH_SHORT);
    	
    	// Both bottom-bar icons are scaled to 20 dp square, converted to pixels for this screen,
    	// before being set as left drawables.
    	int drawableSize = DensityUtil.dip2px(this, 20);
    	TextView tv1 = (TextView) findViewById(R.id.tv1);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_check_all_false);
		drawable = BitmapUtil.SetBound(drawable, 0, 0, drawableSize, drawableSize);
		tv1.setCompoundDrawables(drawable, null, null, null);
		
		TextView tv2 = (TextView) findViewById(R.id.tv2);
		drawable = getResources().getDrawable(R.drawable.icon_dele_3);
		drawable = BitmapUtil.SetBound(drawable, 0, 0, drawableSize, drawableSize);
		tv2.setCompoundDrawables(drawable, null, null, null);
    	
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
    	
    	smileLayout = (RelativeLayout) findViewById(R.id.smileLayout);
    	
    	findViewById(R.id.createNoteBtn).setBackgroundResource(MyApp.loginUser.getRoundShapeTheme());
    	
    	// The title image comes from a file in app storage named in preferences; when no name is
    	// stored or the file can't be decoded, decodeFile returns null and the layout's own image
    	// stays.
    	SharedPreferences sharedPreferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
		String menuImgName = sharedPreferences.getString("MenuImgName", null);
		Bitmap menuImg = BitmapFactory.decodeFile(getFilesDir().getPath() + "/" + menuImgName);
		if (menuImg != null){
			((ImageView)findViewById(R.id.titleImg)).setImageBitmap(menuImg);
		}
    	
    	actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        actionBar.setBackground(MyApp.loginUser.getTheme());
        actionBar.setTitle(R.string.sort_note);
        OnBackAction onBackAction = new OnBackAction(this, R.drawable.icon_back, 0);
        
        // Both actions are built once, so removeAction later finds the same instance that
        // addAction put on the bar.
        editSortAction = new EditSortAction();
        editEndAction = new EditEndAction();
        actionBar.addAction(editSortAction);
        
        actionBar.setHomeAction(onBackAction);
        
        // The launching intent must carry extras; a missing sortId reads as 0.
        Bundle bundle = getIntent().getExtras();
        sortId = bundle.getInt("sortId");
        
        noteListView = (ListView) findViewById(R.id.noteList);
        // The adapter starts with the empty list; rows appear when onResume calls RefreshView.
        adapter = new NoteListItemButtonAdapter(this, noteList);
        noteListView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.createNoteBtn:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", new Note());
			intent.putExtras(bundle);
			intent.setClass(this, DetailNoteActivity.class);
			startActivity(intent);
			break;
		case R.id.deleAllBtn:
			// isSelAll is true when at least one row is unselected; then only the unselected rows
			// go to chiceState, otherwise every row does. Example: flags {true, false, true} give
			// isSelAll true, so only chiceState(1) is called; {true, true} calls chiceState(0) and
			// chiceState(1).
			boolean[] flag = adapter.getIsChice();
			boolean isSelAll = false;
			for (int i = 0; i < flag.length; i++) {
				if (!flag[i]){
					isSelAll = true;
				}
			}
			if (isSelAll){
				for (int i = 0; i < flag.length; i++) {
					if (!flag[i]){
						adapter.chiceState(i);
					}
				}
			}else {
				for (int i = 0; i < flag.length; i++) {
					adapter.chiceState(i);
				}
			}
			// The list is reloaded before the adapter is told to redraw the check state.
			RefreshView();
			adapter.ViewChiceState();
			break;
		case R.id.deleBtn:
			// Delete needs at least one selected row; the loop stops at the first one found.
			boolean isSelDele = false;
			boolean[] flag1 = adapter.getIsChice();
			for (int i = 0; i < flag1.length; i++) {
				if (flag1[i]){
					isSelDele = true;
					break;
				}
			}
			if (!isSelDele){
				toast.show();
			}else {
				OnClickListener confirmListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any button in the dialog closes it; only btn_confirm goes on to delete.
						dialogWindow.dismiss();
						switch (v.getId()) {
						case R.id.btn_confirm:
							// Indices are read against noteList as loaded by the last RefreshView,
							// so the flags and the list must come from the same load. For each
							// selected note the image files are removed first, then its database
							// row.
							boolean[] flag = adapter.getIsChice();
							for (int i = 0; i < flag.length; i++) {
								if (flag[i]){
									Note note = noteList.get(i);
									// 删除笔记图片
									for (String imgPath : note.getNoteImgList()) {
										// Notes keep full paths. Files already gone are skipped.
										File img = new File(imgPath);
										if (img.exists()){
											img.delete();
										}
									}
									noteDAO.deleteById(ListSortNoteActivity.this, note.getId());
								}
							}
							// Reloads so deleted notes leave the list and the empty view shows
							// when none remain.
							RefreshView();
						}
					}
				};
				dialogWindow = new PopWindow_Dialog(this, getString(R.string.dele), getString(R.string.confirm_dele), confirmListener);
				dialogWindow.showAtLocation((View) findViewById(R.id.deleBtn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		}
    }
    
    
    /**
     * Reads the notes of sortId, gives them to the adapter and shows either the list or, for zero
     * notes, the smile layout in its place.
     */
    private void RefreshView(){
    	noteList = noteDAO.queryBySortId(this, sortId);
    	adapter.setmAppList(noteList);
    	adapter.notifyDataSetChanged();
    	if (noteList.size() == 0){
    		smileLayout.setVisibility(View.VISIBLE);
    		noteListView.setVisibility(View.GONE);
    	}else {
    		smileLayout.setVisibility(View.GONE);
    		noteListView.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Also runs right after onCreate, so this is where the list is first filled.
    	RefreshView();
    }
    
    /**
	 * 
	 * ClassName: EditEndAction 
	 * @Description: 编辑结束
	 */
	private class EditEndAction extends zdyActionBar.AbstractAction {
		public EditEndAction() {
			super(0, R.string.fin);
		}
		
		@Override
		public void performAction(View view) {
			// Hides the edit bar with a slide down, puts Edit back on the bar and takes the rows
			// out of check mode.
			editLayout.setVisibility(View.GONE);
			editLayout.setAnimation(AnimationUtil.moveToViewBottom());
			actionBar.removeAction(editEndAction);
			actionBar.addAction(editSortAction);
			
			
			adapter.setmCheck(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 
	 * INFO:编辑按钮
	 * ClassName: EditSortAction 
	 */
	private class EditSortAction extends zdyActionBar.AbstractAction {
		public EditSortAction() {
			super(0, R.string.edit);
		}
		
		@Override
		public void performAction(View view) {
			// Shows the edit bar with a slide up, swaps itself for Finish and puts the adapter in
			// check mode.
			editLayout.setVisibility(View.VISIBLE);
			editLayout.setAnimation(AnimationUtil.moveToViewLocation());
			actionBar.removeAction(editSortAction);
			actionBar.addAction(editEndAction);
			
			adapter.setmCheck(true);
			adapter.notifyDataSetChanged();
		}
	}
}
