/*
 * Shows the logged-in baby's stored profile for editing and saves it back when the finish action
 * is tapped. userview loads the stored row into user and fills the form. The option popups and the
 * photo flow (permission, camera or gallery, crop, setPicToView) work on user and fileName, and
 * editUser validates the form and writes the row and the login user. When the serial number has
 * changed, the finish action first sends a delete command for the old serial over Bluetooth LE.
 * displayData, fed by the receiver registered between onResume and onPause, sends the add command
 * for the new serial once the delete is acknowledged, and saves once the add is acknowledged;
 * sendTime and the two status flags are shared by these steps and cleared by a disconnect
 * broadcast.
 */
package com.drarebex.babygrow;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.Time;
import android.view.Gravity;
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
import com.util.Toast.ToastUtil;
import com.util.dip2px.DensityUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * onClick handles the four option rows and the photo view by id; any other id falls through after
 * only fetching the input method service.
 */
public class DetailUserActivity extends Activity implements View.OnClickListener {


    /**
     * Always null here; it is handed as-is to every PopWindow_Option.showPopWindow call.
     */
    private PopupWindow pop = null;

    /**
     * Replaced by the stored row in userview; it is the object the popups, the photo flow and
     * editUser all work on.
     */
    private User user = new User();
    private UserDAO user_InfoDAO = DAOFactory.getUserDAOInstance();
    private ImageView imgSelect;
    private SelectPicPopupWindow menuWindow;
    private TextView inputName;
    private TextView inputSex;
    private TextView inputBirthdate;
    private TextView inputThemeStyle;
    private TextView inputSerialNum;
    private MyApp myApp;
    private String fileName;
    /**
     * Serial number of the login user when the activity opened, the slot the delete command
     * targets, while user.getSerialNum() holds the possibly changed one.
     */
    private int serialNum;
    /**
     * Time of the last delete or add write in milliseconds; a new send is allowed only more than
     * 1000 ms later, and 0 lets the next one through at once.
     */
    private long sendTime;
    private Handler mSendDeleHandler;
    private Handler mSendAddHandler;
    /**
     * These point at MyApp's shared command arrays, so the serial bytes written into them stay
     * there for the next send.
     */
    private byte[] deleUserBuffer;
    private byte[] addUserBuffer;
    /**
     * Each is set when its matching acknowledgement arrives and both are cleared only by a
     * disconnect broadcast.
     */
    private boolean deleStatus;
    private boolean addStatus;
    private String filePath;
    /**
     * Camera target, set on each photo-view click and read by the take-photo button and by request
     * code 1 in onActivityResult.
     */
    private Uri photoUri = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        myApp = (MyApp) getApplication();
        filePath = getFilesDir().getPath() + "/";
        // Keeps the keyboard closed on entry even though the name field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both handlers are created in onCreate on the main thread, so their delayed resends run
        // there too.
        mSendDeleHandler = new Handler();
        mSendAddHandler = new Handler();
        // Captured before any edit, so later comparisons with user.getSerialNum() show whether the
        // serial was changed.
        serialNum = MyApp.loginUser.getSerialNum();
        init();
    }

    private void init() {
        findViewById(R.id.mainLayout).setBackgroundResource(MyApp.loginUser.getTheme());
        this.imgSelect = (ImageView) findViewById(R.id.imgSelect);
        this.inputName = (EditText) findViewById(R.id.name);
        this.inputSex = (TextView) findViewById(R.id.sex);
        this.inputBirthdate = (TextView) findViewById(R.id.birthdate);
        this.inputThemeStyle = (TextView) findViewById(R.id.theme);
        this.inputSerialNum = (TextView) findViewById(R.id.serial_number);

        // Row icons get a 30 dp square size through DensityUtil.dip2px; setCompoundDrawables draws
        // a drawable at the bounds it already carries, so each drawable passes through SetBound
        // with this size first.
        int width = DensityUtil.dip2px(this, 30);
        int height = DensityUtil.dip2px(this, 30);
        ((TextView) findViewById(R.id.name)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_name), 0, 0, width, height), null, null, null);
        ((TextView) findViewById(R.id.sex)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_male), 0, 0, width, height), null, null, null);
        ((TextView) findViewById(R.id.birthdate)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_date), 0, 0, width, height), null, null, null);
        ((TextView) findViewById(R.id.theme)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_theme), 0, 0, width, height), null, null, null);
        ((TextView) findViewById(R.id.serial_number)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.drawable.icon_serial), 0, 0, width, height), null, null, null);

        // The bar takes the login user's theme background, a back home action and a finish action
        // handled by AddAction.
        zdyActionBar actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        actionBar.setBackground(MyApp.loginUser.getTheme());
        actionBar.setTitle(R.string.babyinfo);
        actionBar.setHomeAction(new OnBackAction(this, R.drawable.icon_back, 0));

        actionBar.addAction(new AddAction());
        userview();
    }

    /**
     * Fills the form from user; a head icon is shown only if its file decodes, and only then is
     * fileName set, so a missing file leaves the stored head icon untouched on save.
     */
    private void userview() {
        // user is the login user's stored row, a copy of its own: edits made through the option
        // popups reach the login user only when editUser saves them.
        user = user_InfoDAO.queryById(this, MyApp.loginUser.getId());
        // Head icons are stored with a leading slash, e.g. /7tmp.jpg, which gives files dir plus
        // /img/7tmp.jpg; decodeFile returns null when the file is absent.
        Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir() + "/img" + user.getHeadIcon());

        if (bitmap != null) {
            this.imgSelect.setImageBitmap(BitmapUtil.ToRoundBitmap(bitmap));
            this.fileName = user.getHeadIcon();
        }

        // Sex 0 shows the female label; every other value shows male.
        if (user.getSex() == 0) {
            String html = "<img src=\"2131165340\" />\t " + getString(R.string.female);
            this.inputSex.setText(R.string.female);
        } else {
            String html = "<img src=\"2131165346\" />\t " + getString(R.string.male);
            this.inputSex.setText(R.string.male);
        }

        this.inputName.setText(user.getName());

        this.inputBirthdate.setText(MyApp.defaultDF.format(user.getBirthdate()));

        // The theme label comes from the login user, not the loaded row; values other than 1 to 3
        // leave the label as the layout had it.
        switch (MyApp.loginUser.getThemeStyle()) {
            case 1:
                String html = "<img src=\"2131165357\" />\t " + getString(R.string.them1);
                this.inputThemeStyle.setText(R.string.them1);
                break;
            case 2:
                html = "<img src=\"2131165358\" />\t " + getString(R.string.them2);
                this.inputThemeStyle.setText(R.string.them2);
                break;
            case 3:
                html = "<img src=\"2131165359\" />\t " + getString(R.string.them3);
                this.inputThemeStyle.setText(R.string.them3);
                break;
        }
        this.inputSerialNum.setText(getString(R.string.serial) + user.getSerialNum());
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        // Each handled row first closes the keyboard that the name field may have opened, then
        // opens an option popup with its own type code (1 birthdate, 2 sex, 3 theme, 4 serial),
        // passing the user object and that row's text view.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        switch (v.getId()) {
            case R.id.inputBirthdateLayout:
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, this, inputBirthdate, null, 1, user);
                break;
            case R.id.inputSexLayout:
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, this, inputSex, null, 2, user);
                break;
            case R.id.inputThemeLayout:
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, this, inputThemeStyle, null, 3, user);
                break;
            case R.id.inputSerialLayout:
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                PopWindow_Option.showPopWindow(pop, v, this, inputSerialNum, null, 4, user);
                break;
            case R.id.imgSelect:
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // A one-element array, so the callback, which can only use effectively final
                // locals, can still record that the storage permission was answered.
                boolean[] storageAnswered = {false};
                RxPermissions rxPermissions = new RxPermissions(DetailUserActivity.this);
                // requestEach emits one Permission per requested name, here just the one, and the
                // callback may run after this click has returned.
                rxPermissions
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    storageAnswered[0] = true;
                                }
                                // Only a granted storage answer opens the menu; a denial shows the
                                // same refusal toast whether or not a rationale should be shown.
                                if (permission.granted) {
                                    if (storageAnswered[0]) {
                                        File fileTmp;
                                        try {
                                            // Builds the cache.jpg path under DrarebexTmp on
                                            // external storage; an IOException from it stops the
                                            // flow with a toast and no menu.
                                            fileTmp = FileTools.getFileDirAndFileName(Environment.getExternalStorageDirectory().getPath() + "/DrarebexTmp", "cache.jpg");
                                            // From API 24 the camera target is a new MediaStore
                                            // row instead of a file URI; on older versions it is
                                            // the temporary file itself.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                try {
                                                    // A new gallery row the camera writes into;
                                                    // insert returns null on failure, which
                                                    // getPath then throws on, and the catch below
                                                    // reports it.
                                                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                                                    photoUri.getPath();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ToastUtil.showToast(DetailUserActivity.this, "Failed to create file");
                                                    return;
                                                }
                                            } else {
                                                photoUri = Uri.fromFile(fileTmp);
                                            }
                                        } catch (IOException e) {
                                            ToastUtil.showToast(DetailUserActivity.this, "Failed to create file");
                                            return;
                                        }
                                        // The menu is built once and reused on later clicks, with
                                        // itemsOnClick as its button listener.
                                        if (menuWindow == null) {
                                            //实例化SelectPicPopupWindow
                                            menuWindow = new SelectPicPopupWindow(DetailUserActivity.this, itemsOnClick);

                                        }

                                        menuWindow.toggleBright();

                                        // Anchored at the bottom centre of the photo view's window
                                        // and lifted by the navigation bar height so it is not
                                        // hidden behind it.
                                        menuWindow.showAtLocation((View) DetailUserActivity.this.findViewById(imgSelect.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Location.getNavigationBarHeight(DetailUserActivity.this));
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtil.showToast(DetailUserActivity.this, getString(R.string.permissions_refuse));
                                } else {
                                    ToastUtil.showToast(DetailUserActivity.this, getString(R.string.permissions_refuse));
                                }
                            }
                        });
                break;

        }
    }

    /*为弹出窗口实现监听类*/
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The menu closes before either action starts; any other button only closes it.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // Passes the photoUri prepared when the menu was opened; request code 1 in
                    // onActivityResult crops that same URI.
                    BitmapUtil.startCamearPicCut(DetailUserActivity.this, photoUri);
                    break;
                case R.id.btn_pick_photo:
                    BitmapUtil.CropPickImage(DetailUserActivity.this);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Validates sex, name and birthdate in that order and stops with a toast at the first empty
     * one, so nothing is stored when it returns false. On success the name is read from the field,
     * the other fields come from user as it stands, the row is updated and the login user
     * replaced.
     */
    private boolean editUser() {
        if (this.inputSex.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.please_selectsex, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.inputName.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.please_inputname, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.inputBirthdate.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.please_selectbirthdate, Toast.LENGTH_SHORT).show();
            return false;
        }


        // A non-null fileName is the head icon to keep: the one at entry, or the one setPicToView
        // saved.
        if (fileName != null) {
            user.setHeadIcon(fileName);
        }
        user.setName(this.inputName.getText().toString());
        this.user_InfoDAO.update(this, this.user);
        // Done after the database write, so the login user changes only once update has been
        // called.
        myApp.setLoginUser(user);
        return true;
    }

    /**
     * 接收信息处理
     *
     * @param dataValue
     */
    public void displayData(String dataValue) {
        //解析protocol + type + Address
        if (dataValue != null) {
            // Messages look like protocol-type-address, e.g. A5-51-3 splits into A5, 51 and 3 with
            // address 3; fewer than three parts skip the matching, and a non-numeric address drops
            // the message.
            String[] dataParts = dataValue.split("-");
            if (dataParts.length >= 3) {                    //保证数据安全
                int address;
                try {
                    address = Integer.parseInt(dataParts[2]);
                } catch (NumberFormatException e) {
                    return;
                }
                // Type 51 acknowledges deletion of the old slot, matched against serialNum. Its
                // first acknowledgement sends the add below at once.
                if (dataParts[0].equals("A5") && dataParts[1].equals("51") && address == this.serialNum) {
                    if (!deleStatus)
                        sendTime = 0;
                    deleStatus = true;
                }
                // Type 50 with the new serial marks the add as acknowledged; a 50 for any other
                // address is ignored.
                if (dataParts[0].equals("A5") && dataParts[1].equals("50") && address == this.user.getSerialNum()) {
                    addStatus = true;
                }

                //删除成功但尚未添加时发送添加命令
                if (deleStatus && !addStatus && System.currentTimeMillis() - sendTime > 1000) {
                    addUserBuffer = MyApp.newUserBuffer;
                    // parseInt of toHexString with radix 16 returns the same number for
                    // non-negative serials, e.g. 12 becomes c and then 12 again, so byte 2 is the
                    // serial and byte 8 is the serial plus 80, here 92.
                    addUserBuffer[2] = (byte) Integer.parseInt(Integer.toHexString(this.user.getSerialNum()), 16);
                    addUserBuffer[8] = (byte) (Integer.parseInt(Integer.toHexString(this.user.getSerialNum()), 16) + 80);
                    // One resend after MyApp.mSendTimes milliseconds, skipped if the add was
                    // acknowledged by then.
                    mSendAddHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (!addStatus) {
                                MyApp.mBluetoothLeService.writeCharacteristic(addUserBuffer);
                                sendTime = System.currentTimeMillis();
                            }
                        }
                    }, MyApp.mSendTimes);
                    MyApp.mBluetoothLeService.writeCharacteristic(addUserBuffer);
                    sendTime = System.currentTimeMillis();
                }
            }
            //如果删除成功并获取add结果成功
            if (addStatus && deleStatus) {
                if (editUser())
                    onBackPressed();
            }
        }
    }

    /**
     * Finish action: an unchanged serial saves at once, a changed serial that no stored user holds
     * starts the delete-then-add exchange, which needs a live connection, and a serial already
     * taken is refused with a toast.
     */
    private class AddAction extends zdyActionBar.AbstractAction {
        public AddAction() {
            super(0, R.string.finish);
        }

        public void performAction(View view) {
            if (serialNum == user.getSerialNum()) {
                if (editUser())
                    onBackPressed();
            } else if (user_InfoDAO.queryBySerial(DetailUserActivity.this, user.getSerialNum()) == null) {
                if (MyApp.mBluetoothLeService.ismConnect()) {
                    // Taps within 1000 ms of the last write are ignored without feedback.
                    if (System.currentTimeMillis() - sendTime > 1000) {
                        deleUserBuffer = MyApp.deleUserBuffer;
                        // Same byte layout as the add command but for the old serialNum, with byte
                        // 8 offset by 81 instead of 80, e.g. serial 3 gives 3 and 84.
                        deleUserBuffer[2] = (byte) Integer.parseInt(Integer.toHexString(serialNum), 16);
                        deleUserBuffer[8] = (byte) (Integer.parseInt(Integer.toHexString(serialNum), 16) + 81);
                        // A single resend after MyApp.mSendTimes, skipped if a delete
                        // acknowledgement has set deleStatus by then.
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
                    }
                } else {
                    Toast.makeText(DetailUserActivity.this, getString(R.string.connEditMess), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DetailUserActivity.this, getString(R.string.serialExisting), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Html加载图片的辅助类
    Html.ImageGetter imageSexGetter = new Html.ImageGetter() {
        // The img source must be a decimal resource id, or parseInt throws NumberFormatException;
        // icons are drawn at a fixed 70 by 70 pixels whatever the screen density.
        public Drawable getDrawable(String source) {
            int drawableId = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(drawableId);
            drawable.setBounds(0, 0, 70, 70);
            return drawable;
        }
    };
    /**
     * Same lookup as imageSexGetter but with a wider 120 by 60 pixel box.
     */
    Html.ImageGetter imageThemeGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int drawableId = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(drawableId);
            drawable.setBounds(0, 0, 120, 60);
            return drawable;
        }
    };


    /**
     * Only data notifications and disconnects are listened for; these action names and the
     * EXTRA_DATA key read in the receiver must match those the broadcasting service uses.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drarebex.food.ACTION_DATA_NOTIFY");
        intentFilter.addAction("com.drarebex.food.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    /**
     * Runs on the main thread, as the handler resends do, so sendTime and the flags are never
     * touched from two threads at once.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.drarebex.food.ACTION_DATA_NOTIFY".equals(action)) {
                displayData(intent.getStringExtra("com.drarebex.food.EXTRA_DATA"));
            } else if ("com.drarebex.food.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect forgets both acknowledgements, so after reconnecting the finish
                // action must start the exchange again from the delete.
                deleStatus = false;
                addStatus = false;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver,
                    makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver,
                    makeGattUpdateIntentFilter());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so acknowledgements that arrive while the activity is in the
        // background are not received and the flags stay as they were.
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Asks the crop action for a square 150 by 150 crop returned inline as data, under request
        // code 4.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 4);
    }

    /**
     * 处理拍照、选图和裁剪的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Camera and gallery results both go to BitmapUtil.beginCrop, and only a successful crop
        // result reaches setPicToView; cancelled results are dropped without a message.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //调用相机拍照
            case 1:
                if (resultCode == RESULT_OK) {
                    BitmapUtil.beginCrop(this, photoUri);
                }
                break;
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    BitmapUtil.beginCrop(this, data.getData());
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    setPicToView(data);
                } else if (resultCode == Crop.RESULT_ERROR) {
                    Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // The cropped image is read back from Crop's output URI; a null URI or a read failure
        // leaves fileName and the view unchanged.
        Uri uri = Crop.getOutput(picdata);
        Bitmap photo = null;
        if (uri != null) {
            try {
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photo != null) {
                String path = getFilesDir().getPath() + "/img/";
                String[] Save_str = BitmapUtil.SaveBitmap(path, photo);
                // The name depends only on the user id, e.g. id 7 gives img/7tmp.jpg, so every new
                // crop for that user reuses the same file name.
                File fille = new File(path, user.getId() + "tmp.jpg");
                BitmapUtil.SaveBitmapFile(photo, path, fille);

                if (Save_str == null) {
                    return;
                }
                // Matches the path userview decodes (files dir, then /img, then this name); it
                // reaches the database only when editUser saves.
                fileName = "/" + user.getId() + "tmp.jpg";
                user.setHeadIcon(fileName);
                imgSelect.setImageBitmap(BitmapUtil.ToRoundBitmap(photo));

            }
        }
    }

    /**
     * 保存到本地
     *
     * @param dirPath
     * @param photo
     */
    private void saveBitmap(String dirPath, Bitmap photo) {
        // The name is the current GMT+8 time joined as year-month- day- hour- minute- second, with
        // the month counted from 0, then MD5-hashed with .jpg appended; two saves in the same
        // second give the same name and the older file is deleted first. The result is also left
        // in fileName, which editUser stores.
        Time t = new Time("GMT+8");
        t.setToNow();
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        int minutes = t.minute;
        int hour = t.hour;
        int second = t.second;
        fileName = year + "-" + month + "- " + date + "- " + hour + "- " + minutes + "- " + second;
        fileName = MD5.Md5(fileName);
        fileName += ".jpg";
        File file = new File(dirPath, fileName);
        if (file.exists())
            file.delete();
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);

            // Write and close failures are only printed.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
