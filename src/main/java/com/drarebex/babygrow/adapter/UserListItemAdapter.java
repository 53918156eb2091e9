/*
 * Binds users to swipeable list rows with a head picture, a name and delete controls, and marks
 * the user held in MyApp.loginUser by matching ids. Clicking a row's info area makes that user the
 * login user on the application object and opens the user detail screen. In check mode a delete
 * mark appears that opens or closes the swipe layout. The delete button reports the position and
 * serial number through OnDeleListening, and remove(int) drops a row from the list.
 */
package com.drarebex.babygrow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.drarebex.babygrow.DetailUserActivity;
import com.drarebex.babygrow.R;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserDAO;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.relative.PopWindow_Dialog;

import java.util.List;

public class UserListItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<User> mAppList;
	private buttonViewHolder holder;
	private boolean mCheck;
	private Activity mContext;
	private PopWindow_Dialog menuWindow;
	public class buttonViewHolder {
		public ImageView img_btn;
		public LinearLayout dele_btn;
		public LinearLayout deleMark;
		public TextView userName;
		public RelativeLayout info_btn;
		public SwipeLayout selectUserBg;
	}

	private UserDAO userDAO = DAOFactory.getUserDAOInstance();
	OnDeleListening mOnDeleListening = null;

	private MyApp myApp;
	public UserListItemAdapter(Activity context, List<User> apps) {
		myApp = (MyApp) context.getApplication();
		this.mContext = context;
		this.mAppList = apps;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setmCheck(boolean mCheck) {
		this.mCheck = mCheck;
	}

	public boolean ismCheck() {
		return mCheck;
	}

	public void setmAppList(List<User> mAppList) {
		this.mAppList = mAppList;

	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	/**
	 * Returns the position itself, not the User, so callers that need the user must read the list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class deleBtnListener implements View.OnClickListener {
		private int currentPosition;
		private User user;

		deleBtnListener(int position) {
			currentPosition = position;
			user = mAppList.get(currentPosition);
		}

		@Override
		public void onClick(View arg0) {

			// The last remaining user cannot be deleted, and a toast explains this instead. With
			// two or more users the click does nothing unless a listener has been registered.
			if (mAppList.size() == 1) {
				Toast.makeText(mContext,
						mContext.getString(R.string.dele_alone),
						Toast.LENGTH_SHORT).show();
			} else {
				if (mOnDeleListening != null) {
					// The adapter does not change the list here, because removal happens only
					// through remove(int).
					mOnDeleListening.OnDeleListening(currentPosition, user.getSerialNum());
				}
			}
		}

	}

	class deleMarkBtnListener implements View.OnClickListener {

		private SwipeLayout selectUserBg;

		deleMarkBtnListener(SwipeLayout selectUserBg) {
			this.selectUserBg = selectUserBg;
		}

		@Override
		public void onClick(View arg0) {
			// Opens the swipe row if it is closed and closes it if it is open.
			selectUserBg.toggle();
		}

	}

	class infoBtnListener implements View.OnClickListener {
		private int currentPosition;
		private User user;

		infoBtnListener(int position) {
			currentPosition = position;
			user = mAppList.get(currentPosition);
		}

		@Override
		public void onClick(View arg0) {
			// The login user is set on the application before the detail screen starts, so the
			// change is already in place when that activity runs.
			myApp.setLoginUser(user);
			Intent intent = new Intent();
			intent.setClass(mContext, DetailUserActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Removes from the same list object that the constructor or setmAppList received, so the
	 * caller's list shrinks too.
	 */
	public void remove(int position) {
		mAppList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_user, null);
			holder = new buttonViewHolder();
			holder.img_btn = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.info_btn = (RelativeLayout) convertView
					.findViewById(R.id.infoLayout);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.dele_btn = (LinearLayout) convertView
					.findViewById(R.id.dele_btn);
			holder.deleMark = (LinearLayout) convertView
					.findViewById(R.id.deleMark);
			holder.selectUserBg = (SwipeLayout) convertView
					.findViewById(R.id.selectUserBg);
			convertView.setTag(holder);
		}

		User user = mAppList.get(position);
		if (user != null) {

			// The path is the files directory followed by "/img" and the head icon value with no
			// separator, e.g. head icon "3.png" reads <filesDir>/img3.png.
			Bitmap bmp = BitmapFactory.decodeFile(mContext.getFilesDir()
					.getPath() + "/img" + user.getHeadIcon());
			if (bmp != null) {
				holder.img_btn.setImageBitmap(bmp);

			}else{
				holder.img_btn.setImageResource(R.drawable.img_head2);
			}
			holder.userName.setText(user.getName());
			holder.dele_btn.setOnClickListener(new deleBtnListener(position));
			// With no login user, the background is left as it was set on the previous bind of
			// this recycled row.
			if (MyApp.loginUser != null) {
				if (MyApp.loginUser.getId() == user.getId()) {
					holder.selectUserBg
							.setBackgroundResource(R.drawable.bg_btn_userlist);
				} else {
					holder.selectUserBg.setBackgroundResource(R.color.isnull);
				}
			}
			holder.info_btn.setOnClickListener(new infoBtnListener(position));
			holder.deleMark.setOnClickListener(new deleMarkBtnListener(
					holder.selectUserBg));
			// The delete mark shows only in check mode, but its listener is attached in both
			// modes.
			if (mCheck) {
				holder.deleMark.setVisibility(View.VISIBLE);
			} else {
				holder.deleMark.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	public void setOnDeleListening(OnDeleListening _deleListening) {
		mOnDeleListening = _deleListening;
	}

	/**
	 * Callback for delete requests, where position is the row index at bind time and serialNum
	 * comes from that User.
	 */
	public interface OnDeleListening {
		public void OnDeleListening(int position, int serialNum);
	}

}
