/*
 * Collects a new baby profile, sends it to the connected Bluetooth device and stores it. Taps on
 * the form rows open PopWindow_Option pickers that fill the shared user object. The head image
 * first asks for storage permission, then comes from the camera or the gallery, goes through a
 * crop step and reaches setPicToView, which records the saved icon on user. The finish action
 * checks the fields, rejects a serial already in the database, writes a buffer carrying the serial
 * to the device, then inserts the user, updates the app's user list and login user, and leaves the
 * screen.
 */
package com.drarebex.babygrow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserDAO;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.relative.PopWindow_Option;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.Bitmap.Location;
import com.util.Bitmap.SelectPicPopupWindow;
import com.util.File.FileTools;
import com.util.MD5.MD5;
import com.util.Page.PageViews;
import com.util.Toast.ToastUtil;
import com.util.dip2px.DensityUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity handles its own row clicks through onClick, so the layout is expected to route the
 * row and image taps here.
 */
public class AddUserActivity extends Activity implements View.OnClickListener{
    /**
     * Cleared by the receiver when the device disconnects.
     */
    private boolean addStatus;//点添加按钮，正在添加时的状态
    private MyApp myApp;
    private PopupWindow pop = null;
    private TextView inputName, inputSex, inputBirthdate,inputSerialNum, inputThemeStyle;
    private ImageView imgSelect;
    /**
     * Holds the values chosen in the pickers, the head icon and the name. The serial check in
     * AddAction reads the serial from this object, not from the text of inputSerialNum.
     */
    private User user = new User();
    private UserDAO user_InfoDAO = DAOFactory.getUserDAOInstance();
    /**
     * Read by addUser as the head icon. The only assignment is in saveBitmap.
     */
    private String fileName;
    private boolean firstUse;
    private String filePath;
    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑探出窗口
    /**
     * AddAction sends to the device only when more than one second has passed since this time.
     */
    private long sendTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        // Registers this screen with PageViews under a fixed key.
        PageViews.getInstance().addActivity("AddUserActivity", this);
        myApp = (MyApp) getApplication();
        // The internal img directory receives the cropped head images in setPicToView. mkdir
        // creates only this last level, under the files directory.
        File file = new File(this.getFilesDir().getPath() + "/img/");
        if (!file.exists()) {
            file.mkdir();
        }
        // Keeps the keyboard closed when the form opens, so the pickers are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Without extras firstUse keeps its default of false, so Back and finish behave as for
            // an added user.
            firstUse = bundle.getBoolean("firstUse");
        }
        init();
    }

    private void init() {
        findViewById(R.id.mainLayout).setBackgroundResource(R.color.warm_purple);
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        inputName = (EditText) findViewById(R.id.name);
        inputSex = (TextView) findViewById(R.id.sex);
        inputBirthdate = (TextView) findViewById(R.id.birthdate);
        inputThemeStyle = (TextView) findViewById(R.id.theme);
        inputSerialNum = (TextView) findViewById(R.id.serial_number);
        // Both sides are 30dp converted to pixels, so each row icon is square whatever the screen
        // density.
        int iconWidth = DensityUtil.dip2px(AddUserActivity.this, 30);
        int iconHeight = DensityUtil.dip2px(AddUserActivity.this, 30);
        ((TextView) findViewById(R.id.name)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_name), 0, 0, iconWidth, iconHeight), null, null, null);
        ((TextView) findViewById(R.id.sex)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_male), 0, 0, iconWidth, iconHeight), null, null, null);
        ((TextView) findViewById(R.id.birthdate)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_date), 0, 0, iconWidth, iconHeight), null, null, null);
        ((TextView) findViewById(R.id.theme)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_theme), 0, 0, iconWidth, iconHeight), null, null, null);
        ((TextView) findViewById(R.id.serial_number)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_serial), 0, 0, iconWidth, iconHeight), null, null, null);
        zdyActionBar actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        actionBar.setBackground(R.color.warm_purple);
        actionBar.setTitle(R.string.babyinfo);
        // setCompoundDrawables draws only drawables whose bounds are already set, which is why
        // every icon above goes through SetBound first.
        actionBar.setHomeAction(new OnBackAction(this, R.drawable.icon_back,0));
        actionBar.addAction(new AddAction());
    }
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Closes the picture menu before starting either source. The camera case uses the photoUri
        // that onClick prepared before showing this menu.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    // 选择本地照片
                    BitmapUtil.CropPickImage(AddUserActivity.this);
                    break;
                // 拍照上传
                case R.id.btn_take_photo:
                    // Developer_Mode is an int, so this holds only when it is exactly 6, for
                    // example after six taps on the sex row from zero. Then the developer input
                    // dialog opens, and the camera still starts.
                    if (MyApp.Developer_Mode > 5&&MyApp.Developer_Mode<7){
                        inputTitleDialog();
                    }
                    BitmapUtil.startCamearPicCut(AddUserActivity.this, photoUri);
                    break;
                default:
                    break;

            }

        }

    };

    /**
     * The finish button in the action bar, which validates the form and creates the user.
     */
    private class AddAction extends zdyActionBar.AbstractAction {
        public AddAction(){
            super(0, R.string.finish);
        }
        @Override
        public void performAction(View view) {
            // The checks run in a fixed order, name, sex, birthdate and serial, and only the first
            // missing value is reported. A serial of 0 counts as not chosen.
            if (inputName.getText().toString().isEmpty()){
                Toast.makeText(getApplicationContext(), R.string.please_inputname, Toast.LENGTH_SHORT).show();
            } else if(inputSex.getText().toString().isEmpty()){
                Toast.makeText(getApplicationContext(), R.string.please_selectsex, Toast.LENGTH_SHORT).show();
            } else if(inputBirthdate.getText().toString().isEmpty()){
                Toast.makeText(getApplicationContext(), R.string.please_selectbirthdate, Toast.LENGTH_SHORT).show();
            } else if (user.getSerialNum() == 0) {
                Toast.makeText(AddUserActivity.this,R.string.please_selectserial, Toast.LENGTH_SHORT).show();
            } else {
                // A serial that already has a record is refused before anything is sent to the
                // device.
                if (user_InfoDAO.queryBySerial(AddUserActivity.this, user.getSerialNum()) == null) {

                    // Nothing is saved while the device is disconnected; the user only sees a
                    // message.
                    if (MyApp.mBluetoothLeService.ismConnect()) {
                        if ((System.currentTimeMillis() - sendTime) > 1 * 1000) {
                            // bytes refers to the MyApp.newUserBuffer array itself, so these
                            // writes change that shared buffer. Parsing the hex string back gives
                            // the serial unchanged for non-negative values: serial 3 puts 3 at
                            // index 2 and 3 + 0x50 = 0x53 at index 8.
                            byte[] bytes = MyApp.newUserBuffer;
                            bytes[2] = (byte) Integer.parseInt(Integer.toHexString(user.getSerialNum()), 16);
                            bytes[8] = (byte) (Integer.parseInt(Integer.toHexString(user.getSerialNum()), 16) + 0x50);
                            MyApp.mBluetoothLeService.writeCharacteristic(bytes);
                            // The user is inserted right after the write call, without waiting for
                            // any reply from the device.
                            if (addUser()) {
                                // On first use there is no earlier screen to return to, so this
                                // screen is finished and the main menu is opened instead.
                                if (firstUse) {
                                    finish();
                                    Intent intent = new Intent();
                                    intent.setClass(AddUserActivity.this, MainMenuActivity.class);
                                    startActivity(intent);
                                } else {
                                    onBackPressed();
                                }
                            }
                        }
                    }else {
                        Toast.makeText(AddUserActivity.this,getString(R.string.connAddMess),Toast.LENGTH_SHORT).show();
                    }
                } else {//序列号重复
                    Toast.makeText(AddUserActivity.this, getString(R.string.serialExisting), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Every branch below hides the keyboard for the tapped view before showing its picker, so
        // the popup is not covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        switch (v.getId()) {
            case R.id.inputSexLayout:
                // Each tap on the sex row raises the developer counter that the camera menu item
                // checks.
                MyApp.Developer_Mode++;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                // The picker receives the target text field and the shared user.
                PopWindow_Option.showPopWindow(pop, v, this, inputSex, null, 2, user);
                break;
            case R.id.inputBirthdateLayout:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                PopWindow_Option.showPopWindow(pop, v, this, inputBirthdate, null, 1, user);
                break;
            case R.id.inputThemeLayout:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                PopWindow_Option.showPopWindow(pop, v, this, inputThemeStyle, null, 3, user);
                break;
            case R.id.inputSerialLayout:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                PopWindow_Option.showPopWindow(pop, v, this, inputSerialNum, null, 4, user);
                break;
            case R.id.imgSelect:

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                // Set from inside the callback. A one-element array is used because the anonymous
                // class can only capture final locals.
                final boolean[] storageAnswered = {false};
                RxPermissions rxPermissions = new RxPermissions(this);
                // requestEach reports a result for each permission asked. Here only write storage
                // is asked, so one result arrives.
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    storageAnswered[0] = true;
                                }
                                // A grant is acted on only when the result was for the storage
                                // permission.
                                if (permission.granted) {
                                    if (storageAnswered[0]) {
                                        try {
                                            // The camera output goes to DrarebexTmp/cache.jpg on
                                            // external storage, which is why write permission is
                                            // requested first.
                                            File file = FileTools.getFileDirAndFileName(Environment.getExternalStorageDirectory().getPath()+"/DrarebexTmp", "cache.jpg");
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                //适配android7.0
                                                try {
                                                    // A new gallery row the camera writes into; null
                                                    // on failure throws below and is reported.
                                                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                                                    Log.i("ttttttttttt", "accept: "+photoUri.getPath());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ToastUtil.showToast(AddUserActivity.this, "Failed to create file");
                                                    return;
                                                }
                                            } else {
                                                // Before Android 7.0 the camera can be handed a
                                                // plain file URI to the cache file.
                                                photoUri = Uri.fromFile(file);
                                            }
                                        } catch (IOException e) {
                                            ToastUtil.showToast(AddUserActivity.this, "Failed to create file");
                                            return;
                                        }
                                        // 实例化SelectPicPopupWindow
                                        if (menuWindow == null) {
                                            // The menu is created once and reused on later taps,
                                            // with itemsOnClick as its button handler.
                                            menuWindow = new SelectPicPopupWindow(AddUserActivity.this, itemsOnClick);
                                        }
                                        menuWindow.toggleBright();
                                        // 显示窗口
                                        menuWindow.showAtLocation((View) findViewById(R.id.imgSelect),
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Location.getNavigationBarHeight(AddUserActivity.this)); // 设置布局底部居中显示
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // Both denial cases, with or without the rationale flag, only
                                    // show the same refusal message and stop.
                                    ToastUtil.showToast(AddUserActivity.this,  getString(R.string.permissions_refuse));

                                } else {
                                    ToastUtil.showToast(AddUserActivity.this,  getString(R.string.permissions_refuse));
                                }
                            }
                        });
        }

    }
    /**
     * Always returns true. A failed insert does not stop the in-memory list or login user from
     * being updated.
     */
    private boolean addUser() {
        // With no saved name the head icon already on user, for example the one from setPicToView,
        // is kept.
        if (fileName != null) {
            user.setHeadIcon(fileName);
        }
        user.setName(inputName.getText().toString());
        user_InfoDAO.insert(this, user);
        Log.e("Insert", "插入：" + user.getSerialNum());
        // The in-memory list is updated only when it exists.
        if (myApp.getUserList() != null) {
            if (!(myApp.getUserList().contains(user))) {
                myApp.getUserList().add(user);
            } else {
                // contains and indexOf use User's equality. An equal entry is replaced at the same
                // index, so the list order holds: an entry at 2 is removed and the new user is put
                // back at 2.
                int index =myApp.getUserList().indexOf(user);
                myApp.getUserList().remove(user);
                myApp.getUserList().add(index,user);
            }
        }
        // The new user becomes the logged-in user before the screen leaves.
        myApp.setLoginUser(user);
        return true;
    }


    /**
     * Listens for device broadcasts while the screen is in front. The data notice is received but
     * does nothing; a disconnect clears addStatus.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.drarebex.food.ACTION_DATA_NOTIFY".equals(action)) {

            } else if ("com.drarebex.food.ACTION_GATT_DISCONNECTED".equals(action)) {
                addStatus=false;
            }
        }


    };

    /**
     * Only these two actions reach mGattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drarebex.food.ACTION_DATA_NOTIFY");
        intentFilter.addAction("com.drarebex.food.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is active only between onResume
        // and onPause. Registering twice would duplicate deliveries, and unregistering an unknown
        // receiver throws.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Set in onClick just before the picture menu shows. The camera writes to it, and the camera
     * result case crops from it.
     */
    private Uri photoUri = null;

    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 4);

    }

    /**
     * Both image sources end in the same crop step, and only a finished crop reaches setPicToView.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera result carries no data. The photo is at photoUri, which must still hold
            // the value set before the camera started.
            case 1:
                if (resultCode == RESULT_OK) {
                    BitmapUtil.beginCrop(this, photoUri);
                }
                break;
            // A gallery pick returns the chosen image URI in the intent, which is cropped
            // directly.
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    BitmapUtil.beginCrop(this, data.getData());
                }
                break;
            // A cancelled crop matches neither branch and changes nothing. The case then falls
            // into default, which only breaks.
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    setPicToView(data);
                }else  if (resultCode== Crop.RESULT_ERROR) {
                    Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
            default:

                break;

        }

    }


    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // The crop output is saved twice into the internal img directory. The fixed-name copy is
        // written even when SaveBitmap returns null, but headIcon is set only when it does not.
        // headIcon holds SaveBitmap's own new name relative to that directory, as the user has no
        // id before the insert.
        Uri uri = Crop.getOutput(picdata);
        if (uri != null) {
            Bitmap photo = null;
            try {
                // If the bitmap cannot be read, photo stays null and the head icon and the image
                // view are left unchanged.
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photo != null) {
                String dirPath = getFilesDir().getPath() + "/img/";
                String str[] = BitmapUtil.SaveBitmap(dirPath, photo);
                BitmapUtil.SaveBitmapFile(photo, dirPath, new File(dirPath, user.getId() + "tmp.jpg"));
                if (str == null) {
                    return;
                }
                user.setHeadIcon("/" + str[1]);
                // Only the view shows the image rounded; the files are saved from the unrounded
                // bitmap.
                imgSelect.setImageBitmap(BitmapUtil.ToRoundBitmap(photo));
            }
        }
    }

    private void saveBitmap(String path, Bitmap b) {
        Time t = new Time("GMT+8");
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int hour = t.hour; // 0-23
        int minute = t.minute;
        int month = t.month;
        int day = t.monthDay;
        int second = t.second;
        fileName = MD5.Md5(year + "-" + month + "- " + day + "- " + hour + "- " + minute + "- " + second) + ".jpg";
        File file = new File(path, fileName);

        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 拦截返回事件
        // The key-down of Back is consumed, so its key-up does not go back a second time or close
        // the screen behind the quit dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // On first use no user exists yet, so Back asks whether to quit the app instead of
                // leaving this screen.
                if (firstUse) {
                    quitDialog();
                } else {
                    onBackPressed();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void quitDialog() {//退出点击提示
        // The dialog cannot be dismissed by Back or an outside tap, so the user has to pick one of
        // the two buttons.
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this).setCancelable(false);
        alertbBuilder
                .setTitle("")
                .setIcon(null)
                .setCancelable(false)
                .setMessage(R.string.sure_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Any exception from exit is caught and ignored, so the dialog click
                            // itself never throws.
                            PageViews.getInstance().exit();
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Offers a free text box in developer mode. Cancel discards the text.
     */
    private void inputTitleDialog(){
        final EditText inputServer = new EditText(this);
        inputServer.setFocusable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("开发者输入").setView(
                inputServer).setNegativeButton(
                "取消", null);
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the text under DeveloperMac in the private sp preferences; commit
                        // writes it synchronously.
                        SharedPreferences.Editor editor = getSharedPreferences("sp", MODE_PRIVATE).edit();
                        editor.putString("DeveloperMac", inputServer.getText().toString());
                        editor.commit();

                    }
                });
        builder.show();
    }
}
