/*
 * Lists the stored users, lets one be picked as the login user and, in edit mode, deletes one once
 * the connected device confirms. Picking a user sends a select command over Bluetooth LE when
 * connected and moves on to WeighActivity. Deleting sends a delete command and arms one resend.
 * The device's reply arrives as a broadcast that mGattUpdateReceiver passes to displayData, which
 * removes the user only if the reply's serial number matches the one pressed. The fields
 * deleStatus, deleOnclick, serialNum, currPos and sendTime carry that exchange between the
 * listener, the delayed resend and the receiver.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.drarebex.babygrow.adapter.UserListItemAdapter;
import com.drarebex.babygrow.adapter.UserListItemAdapter.OnDeleListening;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserDAO;
import com.drarebex.babygrow.entity.User;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

/**
 * 
 * 用户列表Activity
 * ClassName: ListUserActivity 
 */
public class ListUserActivity extends Activity implements OnClickListener{
	private ListView userListView;
	private UserListItemAdapter userAdapter;
	private zdyActionBar actionBar;
	private UserDAO userDAO = DAOFactory.getUserDAOInstance();
	
	
	private EditUserAction editUserAction;
	private EditEndAction editEndAction;

	private MyApp myApp;
	
	/**
	 * Row of the user being deleted; read again when the device's reply comes back.
	 */
	private int currPos;
	private Handler mSendDeleHandler;
	private boolean deleStatus;//删除用户时，返回true，表示停止发送，循环删除
	private boolean deleOnclick;//点击确认删除的标志
	private long sendTime;//标记上次发送的时间
	private int serialNum;//要删除的流水号，当下位机返回要删除的流水号时确认删除操作
	private byte[] deleUserBuffer;//点击删除时发送的指令
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        
        myApp = (MyApp) getApplication();
        mSendDeleHandler=new Handler();
        
        init();
    }
    
    private void init(){
    	actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.user);
        
        actionBar.setHomeAction(new OnBackAction(this, R.drawable.icon_menu, 0));
        
        editUserAction = new EditUserAction();
        editEndAction = new EditEndAction();
        actionBar.addAction(editUserAction);
        
        userListView = (ListView) findViewById(R.id.userList);
        
        // The users are loaded into MyApp and the adapter is built on MyApp's list, so the click
        // handlers and displayData reach rows through getUserList.
        myApp.setUserList(userDAO.queryAll(this));
        
        userAdapter = new UserListItemAdapter(this, myApp.getUserList());
        userListView.setAdapter(userAdapter);
        userListView.setSelection(1);
        userListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = myApp.getUserList().get(position);
				
				myApp.setLoginUser(user);
				
				if (MyApp.mBluetoothLeService.ismConnect()) {
					// tempBuffer is MyApp's own selUserBuffer array, so the bytes are written into
					// the shared command. Byte 2 takes the serial and byte 8 the serial plus 0x52;
					// the hex round trip returns the same value for a non-negative serial.
					// Example: serial 3 gives byte 2 = 0x03 and byte 8 = 0x55.
					byte[] tempBuffer = MyApp.selUserBuffer;
					tempBuffer[2] = (byte) Integer.parseInt(Integer.toHexString(user.getSerialNum()), 16);
					tempBuffer[8] = (byte) (Integer.parseInt(Integer.toHexString(user.getSerialNum()), 16) + 0x52);
					MyApp.mBluetoothLeService.writeCharacteristic(tempBuffer);
				}
				
				// Clears the three app-wide sync flags before switching to the chosen user.
				MyApp.mDataSyc = false;
				MyApp.mLowSycing = false;
				MyApp.mDeepSycing = false;
				
				ListUserActivity.this.finish();
				// The intent that opened this screen is reused, extras included, to open
				// WeighActivity.
				Intent intent = getIntent();
				intent.setClass(ListUserActivity.this, WeighActivity.class);
				startActivity(intent);
			}
		});
        
        userAdapter.setOnDeleListening(new OnDeleListening() {
			
			@Override
			public void OnDeleListening(int position, int serialNum) {
				currPos = position;
				ListUserActivity.this.serialNum = serialNum;
				
				// A delete goes out only while connected and more than 1000 ms after the last
				// send; otherwise the connDeleMess toast shows.
				if (MyApp.mBluetoothLeService.ismConnect() & System.currentTimeMillis() - sendTime > 1000) {
					deleOnclick = true;
					// A new delete waits for its own reply, so its resend is not skipped.
					deleStatus = false;
					// deleUserBuffer refers to MyApp's shared array; byte 2 is the serial and byte
					// 8 the serial plus 0x51. Example: serial 3 gives 0x03 and 0x54.
					deleUserBuffer = MyApp.deleUserBuffer;
					deleUserBuffer[2] = (byte) Integer.parseInt(Integer.toHexString(serialNum), 16);
					deleUserBuffer[8] = (byte) (Integer.parseInt(Integer.toHexString(serialNum), 16) + 0x51);

					// One resend is scheduled after MyApp.mSendTimes ms and is skipped if a
					// matching reply has set deleStatus by then. The first send goes out at once
					// below; both sends update sendTime for the 1000 ms guard.
					mSendDeleHandler.postDelayed(new Runnable() {
						public void run() {
							if (!deleStatus) {
					        	MyApp.mBluetoothLeService.writeCharacteristic(deleUserBuffer);
								sendTime = System.currentTimeMillis();
							}
						}
					}, MyApp.mSendTimes);
					
					MyApp.mBluetoothLeService.writeCharacteristic(deleUserBuffer);
					sendTime = System.currentTimeMillis();
				}else{
					Toast.makeText(ListUserActivity.this, ListUserActivity.this.getString(R.string.connDeleMess), Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.addUser:
			Intent intent = new Intent();
			intent.setClass(ListUserActivity.this, AddUserActivity.class);
			startActivity(intent);
			break;
		}
    }
    
    /**
     * Parses a device reply of dash-separated fields: the first two fields mark a delete reply,
     * and the third is read as a decimal serial. Example: with serialNum 3 after a press,
     * "A5-51-3" deletes the user at currPos, while "A5-51-4" or a second "A5-51-3" is ignored.
     */
    public void displayData(String str) {
        if (str != null) {
        	String backMessage[] = str.split("-");
        	if (backMessage.length >= 3) {
	        	if (backMessage[0].equals("A5") & backMessage[1].equals("51")) {
	        		// deleOnclick is set only by a delete press on this screen and cleared by its
	        		// first reply and in onPause, so a repeated or late reply deletes nothing.
	        		if (Integer.valueOf(backMessage[2]) == serialNum && deleOnclick) {
	        			deleStatus = true;
	        			deleOnclick = false;
	        			userDAO.deleteById(ListUserActivity.this, myApp.getUserList().get(currPos).getId());
	

						
						
	        			MyApp.mDataSyc = false;
						MyApp.mLowSycing = false;
						MyApp.mDeepSycing = false;
						
						// The adapter row is removed only after the database delete, so currPos
						// still points at the deleted user when its id is read above.
						userAdapter.remove(currPos);
						// The first remaining row becomes the login user, read after the remove so
						// that deleting row 0 does not pick the deleted baby.
						myApp.setLoginUser(myApp.getUserList().get(0));
						
						// The new login user is selected on the device with the same byte layout
						// as a row tap.
						byte[] tempBuffer = MyApp.selUserBuffer;
						tempBuffer[2] = (byte) Integer.parseInt(Integer.toHexString(MyApp.loginUser.getSerialNum()), 16);
						tempBuffer[8] = (byte) (Integer.parseInt(Integer.toHexString(MyApp.loginUser.getSerialNum()), 16) + 0x52);
						MyApp.mBluetoothLeService.writeCharacteristic(tempBuffer);
	        		}
	        	}
        	}
        }
    }
    
    
    
    
    /**
     * Passes device data to displayData; a disconnect clears deleStatus, so a resend that is still
     * pending is not held back.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.drarebex.food.ACTION_DATA_NOTIFY".equals(action)) {
				displayData(intent.getStringExtra("com.drarebex.food.EXTRA_DATA"));
			} else if ("com.drarebex.food.ACTION_GATT_DISCONNECTED".equals(action)) {
				deleStatus = false;
			}
		}
	};
	
    private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drarebex.food.ACTION_DATA_NOTIFY");
		intentFilter.addAction("com.drarebex.food.ACTION_GATT_DISCONNECTED");
		return intentFilter;
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
		
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		}
    	// Reapplies the login user's theme and redraws the rows each time the screen comes back to
    	// the front.
    	actionBar.setBackground(MyApp.loginUser.getTheme());
    	userAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		// The receiver is active only between onResume and onPause.
		unregisterReceiver(mGattUpdateReceiver);
		deleStatus = false;
		deleOnclick = false;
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
			// Swaps Finish back to Edit and takes the adapter out of check mode.
			actionBar.removeAction(editEndAction);
			actionBar.addAction(editUserAction);
			
			userAdapter.setmCheck(false);
			userAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 
	 * INFO:编辑按钮
	 * ClassName: EditUserAction 
	 */
	private class EditUserAction extends zdyActionBar.AbstractAction {
		public EditUserAction() {
			super(0, R.string.edit);
		}
		
		@Override
		public void performAction(View view) {
			// Swaps Edit for Finish and puts the adapter in check mode.
			actionBar.removeAction(editUserAction);
			actionBar.addAction(editEndAction);
			
			userAdapter.setmCheck(true);
			userAdapter.notifyDataSetChanged();
		}
	}
}
