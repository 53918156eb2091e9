/*
 * Launch screen that checks for Bluetooth LE support, gets Bluetooth turned on and asks for
 * storage and location permissions before moving on. With no adapter or no BLE feature it
 * finishes. With Bluetooth off it asks the system to enable it and restarts itself through
 * onActivityResult or mBluetoothStateReceiver once it is on. With Bluetooth on, RxPermissions
 * reports on each permission, and once all three are known firstConnect waits 500 ms, then opens
 * MainMenuActivity for an existing login user or AddUserActivity for first use.
 */
package com.drarebex.babygrow;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserDAO;
import com.drarebex.babygrow.entity.User;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.Toast.ToastUtil;

import io.reactivex.functions.Consumer;

public class MainActivity extends Activity {
	private UserDAO userInfoDAO = DAOFactory.getUserDAOInstance();
	private Handler mHandler;
	private MyApp myApp;
	/**
	 * Null when the device has no Bluetooth, which onCreate checks first.
	 */
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		myApp = (MyApp) getApplication();
		mHandler = new Handler();
		// The checks form an else-if chain, so the finish() in one branch ends this onCreate
		// without reaching the later checks.
		if (adapter == null) {
			Toast.makeText(this, R.string.bt_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}else if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		} else if (!adapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 is handled in onActivityResult: enabled starts this screen again,
			// which then asks for the permissions; refused finishes.
			startActivityForResult(enableBtIntent, 2);
		}else {
			// One slot per requested permission, in request order: write storage, read storage,
			// coarse location. A null slot means no answer yet, so the decision waits until
			// requestEach has reported all three.
			final Boolean permissionAnswers[] = new Boolean[]{null, null, null};
			new RxPermissions(MainActivity.this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Permission>() {
				@Override
				public void accept(Permission permission) throws Exception {
		            if (permission.granted) {//ok,权限通过
			    		switch (permission.name) {
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							permissionAnswers[0] = true;
							break;
						case Manifest.permission.READ_EXTERNAL_STORAGE:
							permissionAnswers[1] = true;
							break;
						case Manifest.permission.ACCESS_COARSE_LOCATION:
							permissionAnswers[2] = true;
							break;
						}
		            } else if (permission.shouldShowRequestPermissionRationale) {//我再想想，权限不通过
				    	switch (permission.name) {
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							permissionAnswers[0] = false;
							break;
						case Manifest.permission.READ_EXTERNAL_STORAGE:
							permissionAnswers[1] = false;
							break;
						case Manifest.permission.ACCESS_COARSE_LOCATION:
							permissionAnswers[2] = false;
							break;
						}
		            } else {//不要再问了，权限不通过，禁止通过系统方式开启权限申请
				    	switch (permission.name) {
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							permissionAnswers[0] = false;
							break;
						case Manifest.permission.READ_EXTERNAL_STORAGE:
							permissionAnswers[1] = false;
							break;
						case Manifest.permission.ACCESS_COARSE_LOCATION:
							permissionAnswers[2] = false;
							break;
						}
		            }
		            
		            // Only write storage and coarse location are required; read storage may be
		            // refused. Example: {true, false, true} calls firstConnect, while {true, true,
		            // false} shows the refusal toast and finishes.
		            if (permissionAnswers[0] != null && permissionAnswers[1] != null && permissionAnswers[2] != null) {
		            	if (permissionAnswers[0] && permissionAnswers[2]) {
	            			firstConnect();
		            	} else {
		            		ToastUtil.showToast(MainActivity.this, getString(R.string.permissions_refuse));
		            		finish();
		            	}
		            }
		        }
			});
		}
	}
	
	/**
	 * 
	 * INFO:第一次连接时检查是否有用户登录
	 */
	public void firstConnect(){
		// The 500 ms delay runs on the main-thread handler. This screen finishes before the next
		// one starts, so going back does not return to it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				User user = MyApp.loginUser;
				if (user != null) {
					myApp.setLoginUser(user);
					finish();
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MainMenuActivity.class);
					startActivity(intent);
				}else {
					finish();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Set only when there is no login user.
					bundle.putBoolean("firstUse", true);
					intent.putExtras(bundle);
					intent.setClass(MainActivity.this, AddUserActivity.class);
					startActivity(intent);
				}

			}
		}, 500);
	}
	
	
	private void BluetoothConnect(){
	      /**
	       * 发一个开启蓝牙连接的请求，然后就等着用户自己
	       */
	      new Thread(){
	          public void run() {
	              try {
	                  Thread.sleep(5000);
	              } catch (InterruptedException e) {
	                  e.printStackTrace();
	              }
	              Intent enableBtIntent = new Intent(
	                      BluetoothAdapter.ACTION_REQUEST_ENABLE);
	              startActivityForResult(enableBtIntent, 2);
	          }
	      }.start();
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (requestCode == 2) {
	            if (resultCode == Activity.RESULT_OK) {
	            	// Still turning on: the receiver below starts again once it is on.
	            	if (adapter.isEnabled())
	            		recreate();
	            }else {
	    			finish();
	    		}
		 }
	}
	
	private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Bluetooth turned on while this screen is in front also starts it again, through
				// the permission request.
				if (BluetoothAdapter.STATE_ON == adapter.getState()) {
					recreate();
				}
			}
		}
	};
	
	private static IntentFilter makeUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}
	
    @Override
    protected void onResume() {
        super.onResume();
		
		// Bluetooth state changes are watched only while this screen is in front.
		registerReceiver(mBluetoothStateReceiver, makeUpdateIntentFilter());
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		unregisterReceiver(mBluetoothStateReceiver);
    }

}
