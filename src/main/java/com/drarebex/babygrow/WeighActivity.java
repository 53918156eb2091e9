/*
 * Turns frames from a Bluetooth scale, delivered as broadcasts, into on-screen weight, height and
 * head-circumference readings, and stores them in the logged-in user's record for the current
 * date. mGattUpdateReceiver is registered only between onResume and onPause. It hands data frames
 * to displayData, which parses the dash-separated hex fields, updates the gauge and the height
 * bar, writes a patched MyApp.selUserBuffer back when the frame's serial differs from the user's,
 * and saves whenever the scale reports a held reading. Head circumference comes only from the
 * user, through the second seek bar or swipes over its row, and sits in headWidNum until a save.
 * The save button path (addRecord) and the automatic save read the same shared fields kgNum,
 * lbNum, heightNum, headWidNum and mHolder, so they store what was last parsed or dragged.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserDAO;
import com.drarebex.babygrow.dao.UserRecordDAO;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.entity.UserRecord;
import com.drarebex.babygrow.relative.HalfRoundProgressBar;
import com.drarebex.babygrow.relative.PopWindow_Point;
import com.drarebex.babygrow.util.UnitUtil;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

public class WeighActivity extends Activity implements View.OnClickListener {
    /**
     * True while the most recent A5 frame carried the "AA" hold flag; addRecord will not overwrite
     * an existing day's weight and height unless it is set.
     */
    private boolean mHolder;
    private HalfRoundProgressBar roundProgressBar;
    private zdyActionBar actionBar;
    private SeekBar heightSeek, headwidSeek;
    private ImageView headwidPointImage;
    /**
     * Seek positions in millimetres: headWidProgress counts above 31 cm, heightProgress above 46
     * cm (raw height minus 460).
     */
    private int headWidProgress = 0, heightProgress = 0;
    /**
     * Time of the last command written to the device; the test-mode write and the user-selection
     * write both check it, so at most one of them goes out per second.
     */
    private long sendTime;
    /**
     * kgNum holds the raw weight in thousandths of a kilogram and lbNum in hundredths of a pound,
     * heightNum the raw height in millimetres, headWidNum the circumference in centimetres;
     * tmpKgNum and tmpHeightNum keep the values of the last automatic save, and the two densities
     * are pixels per seek step.
     */
    private float kgNum, lbNum, heightNum, headWidNum, tmpKgNum, tmpHeightNum, fHeightDensity, fHeadWidDensity;

    private UserRecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private UserDAO userDAO = DAOFactory.getUserDAOInstance();
    // 当前身高 cm 记录的身高现显示在用seekbar
    private TextView headwidText, heightText;
    /**
     * Pixel offsets (22 dp and 60 dp) added to a thumb offset when placing the value label and the
     * head-circumference marker.
     */
    private double fTextMargin, fHeadWidImgMargin;
    private TextView ageNum;
    private String ageText;
    private TextView signRssi, signH, signConnect;
    /**
     * Set once the device sends an "F1" frame; it stops displayData from resending the test-mode
     * buffer and is cleared on disconnect in test mode.
     */
    private boolean mTestMode;
    private Handler mHandler;

    /**
     * First-launch hint popups, kept in fields so that repeated draws of the gauge do not open
     * them a second time.
     */
    private PopupWindow pop1, pop2, pop3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weigh);

        init();
    }

    private void init() {
        mHandler = new Handler();
        findViewById(R.id.mainLayout).setBackgroundResource(MyApp.loginUser.getTheme());
        actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        actionBar.setBackground(MyApp.loginUser.getTheme());
        actionBar.setTitle(MyApp.loginUser.getName());
        actionBar.setHomeAction(new OnBackAction(this, R.drawable.icon_menu, 0));
        actionBar.addAction(new CruveAction());
        actionBar.addAction(new ShareAction());

        ageNum = (TextView) findViewById(R.id.ageNum);
        roundProgressBar = (HalfRoundProgressBar) findViewById(R.id.roundProgressBar);
        heightSeek = (SeekBar) findViewById(R.id.heightSeek);
        headwidSeek = (SeekBar) findViewById(R.id.headwidSeek);

        // The value labels and the marker are built in code and added to the seek rows, so their
        // position is controlled only through the layout margins set in the seek listeners.
        heightText = new TextView(this);
        headwidText = new TextView(this);
        heightText.setGravity(Gravity.RIGHT);
        headwidText.setGravity(Gravity.RIGHT);
        heightText.setText("");
        headwidText.setText("");
        fTextMargin = DensityUtil.dip2px(this, 22);
        fHeadWidImgMargin = DensityUtil.dip2px(this, 60);
        heightText.setTextColor(0xFFFFFFFF);
        headwidText.setTextColor(0xFFFFFFFF);

        headwidPointImage = new ImageView(this);
        headwidPointImage.setBackgroundResource(R.drawable.icon_point);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 22),
                DensityUtil.dip2px(this, 15));
        params1.topMargin = DensityUtil.dip2px(this, 19);
        params1.leftMargin = (int) (fHeadWidImgMargin);
        headwidPointImage.setLayoutParams(params1);

        ((RelativeLayout) findViewById(R.id.heightSeekLayout)).addView(heightText);
        ((RelativeLayout) findViewById(R.id.headwidSeekLayout)).addView(headwidText);
        ((RelativeLayout) findViewById(R.id.headwidSeekLayout)).addView(headwidPointImage);
        // Runs on every draw of the gauge; the "FirstStart" flag in the "sp" preferences limits
        // the three hint popups to launches before the user has dismissed all of them.
        roundProgressBar.setOnDrawListening(new HalfRoundProgressBar.OnDrawListening() {
            @Override
            public void OnDrawListening() {
                SharedPreferences sp = getSharedPreferences("sp",
                        Context.MODE_PRIVATE);
                final SharedPreferences.Editor edit = sp.edit();
                if (!sp.getBoolean("FirstStart",
                        false)) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    if (pop1 == null) {
                        pop1 = PopWindow_Point
                                .showPopWindow(headwidPointImage, WeighActivity.this, 1, 0,
                                        -DensityUtil.dip2px(WeighActivity.this, 10));
                    }
                    if (pop2 == null) {
                        pop2 = PopWindow_Point.showPopWindow(findViewById(R.id.actionbar), WeighActivity.this, 2, dm.widthPixels,
                                -DensityUtil.dip2px(WeighActivity.this, 20));
                    }
                    if (pop3 == null) {
                        // The x offset is the screen width minus two 50 dp widths plus 10 dp; for
                        // example, 1080 px at 3 px per dp gives 1080 - 300 + 30 = 810 px.
                        pop3 = PopWindow_Point
                                .showPopWindow(findViewById(R.id.actionbar), WeighActivity.this, 3, dm.widthPixels - DensityUtil.dip2px(WeighActivity.this, 50) * 2 + DensityUtil.dip2px(WeighActivity.this, 10),
                                        -DensityUtil.dip2px(WeighActivity.this, 20));
                    }
                    // The flag is written only when none of the three is still showing; closing
                    // one or two leaves it false, so the hints return on the next launch.
                    PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (!pop1.isShowing() && !pop2.isShowing() && !pop3.isShowing()) {
                                edit.putBoolean("FirstStart",
                                        true);
                                edit.commit();
                            }
                        }
                    };
                    pop1.setOnDismissListener(listener);
                    pop2.setOnDismissListener(listener);
                    pop3.setOnDismissListener(listener);
                }
            }
        });
        heightSeek.setOnSeekBarChangeListener(mHeightSeekChange);
        headwidSeek.setOnSeekBarChangeListener(mHeadwidSeekChange);
        // The bar width is only known after layout, so the pixels-per-step factor is computed on
        // the first global layout and the listener then removes itself.
        heightSeek.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                heightSeek.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Divides the width by 360 steps plus the current position; with position 0 and a
                // 720 px bar that is 2 px per step.
                fHeightDensity = heightSeek.getWidth() / (heightProgress + 360.f);
                heightSeek.setProgress(heightProgress);
            }
        });

        headwidSeek.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headwidSeek.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Same as for the height bar, but with 230 steps across the width.
                fHeadWidDensity = headwidSeek.getWidth() / (headWidProgress + 230.f);
                headwidSeek.setProgress(headWidProgress);
            }
        });

        headwidPointImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                headwidSeek.onTouchEvent(event);
                return false;
            }
        });
        // Swipe control for head circumference, attached to the marker and to the whole row. Each
        // 10 px of drag while moving changes the position by one step, and x1 moves with it so the
        // next step needs another 10 px.
        View.OnTouchListener headwidTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Anchor for the gesture; the MOVE steps shift it as they fire.
                        x1 = event.getX();
                        break;

                    // On release, a further move of more than 50 px from the shifted anchor adds
                    // one step, with a left swipe adding and a right swipe subtracting. After a 45
                    // px right drag the anchor has already moved 40 px, so x2 - x1 is 5 and
                    // nothing more happens.
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        if (x1 - x2 > 50) {
                            headWidProgress = headWidProgress + 1;
                            headwidSeek.setProgress(headWidProgress);
                        } else if (x2 - x1 > 50) {
                            headWidProgress = headWidProgress - 1;
                            headwidSeek.setProgress(headWidProgress);
                        }
                        break;
                    // Dragging right raises the position and dragging left lowers it; sign records
                    // the last direction and is read only by the log lines.
                    case MotionEvent.ACTION_MOVE:
                        x2 = event.getX();
                        Log.e("touchEvenAge ", "sign:" + sign + ",x1:" + x1 + ",x2:" + x2);
                        if (x2 - x1 > 10) {
                            sign = 1;
                            headWidProgress = headWidProgress + 1;
                            headwidSeek.setProgress(headWidProgress);
                            x1 += 10;
                        } else if (x1 - x2 > 10) {
                            sign = 2;
                            headWidProgress = headWidProgress - 1;
                            headwidSeek.setProgress(headWidProgress);
                            x1 -= 10;
                        }
                        Log.e("touchEven", "sign:" + sign + ",x1:" + x1 + ",x2:" + x2);
                        break;
                }
                // Returning true consumes the touch, so the view keeps receiving MOVE and UP for
                // the rest of the gesture.
                return true;
            }
        };
        headwidPointImage.setOnTouchListener(headwidTouchListener);
        findViewById(R.id.headwidSeekLayout).setOnTouchListener(headwidTouchListener);
        // Test mode adds three status labels (RSSI, hold status, connection) to the main layout;
        // otherwise these fields stay null, and each use of them in this class is guarded by
        // MyApp.testMode.
        if (MyApp.testMode) {
            signRssi = new TextView(this);
            signRssi.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            signRssi.setText("Rssi:");
            signRssi.setTextSize(DensityUtil.sp2px(this, 14));
            signRssi.setTextColor(getResources().getColor(R.color.normal_text));
            signH = new TextView(this);
            signH.setTextColor(getResources().getColor(R.color.normal_text));
            signH.setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            signH.setText("status:");
            signH.setTextSize(DensityUtil.sp2px(this, 14));
            signConnect = new TextView(this);
            signConnect.setTextColor(getResources().getColor(R.color.normal_text));
            signConnect.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            signConnect.setText("status:");
            signConnect.setTextSize(DensityUtil.sp2px(this, 14));

            ((LinearLayout) findViewById(R.id.mainLayout)).addView(signRssi);
            ((LinearLayout) findViewById(R.id.mainLayout)).addView(signH);
            ((LinearLayout) findViewById(R.id.mainLayout)).addView(signConnect);
        }
    }

    /**
     * Only saveBtn is handled; the toast confirms a save only when addRecord reports that
     * something was written.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveBtn:
                if (addRecord()) {
                    Toast.makeText(this, R.string.saveSuc, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Touch anchor and current x of the head-circumference swipe, plus the last drag direction (1
     * right, 2 left) used in logging.
     */
    private float x1, x2;
    private int sign;

    // 数据保存
    private boolean addRecord() {

        // Saves into the record for today's date and inserts one when queryByDate finds none. With
        // the device connected, a new record takes height above 45 cm (heightNum > 450), weight
        // from 0.5 kg (kgNum >= 500) and head circumference above 31 cm; an existing record gets
        // height and weight only while the reading is held. Without a connection only the head
        // circumference is stored, and the method returns false when there is none.
        Date nowDate;
        UserRecord dbRecord;
        if (MyApp.mBluetoothLeService.ismConnect()) {
            nowDate = Calendar.getInstance().getTime();
            dbRecord = userRecordDAO.queryByDate(this, nowDate, MyApp.loginUser.getId());
            if (dbRecord == null) {
                UserRecord record = new UserRecord();
                record.setDate(nowDate);
                record.setUserId(MyApp.loginUser.getId());
                if (heightNum > 450) {
                    record.setCmHeight(new BigDecimal(heightNum / 10));
                }
                if (kgNum >= 500) {
                    record.setKgWeight(new BigDecimal(kgNum / 1000));
                    record.setLbWeight(new BigDecimal(lbNum / 100));
                    // Weight is also stored as ounces cut to one decimal, then split into whole
                    // pounds (ounces / 16, rounded down) and the remaining ounces (ounces % 16,
                    // half-up to one decimal); 130.5 oz gives 8 lb and 2.5 oz.
                    record.setOzweight(UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN));
                    record.setLbozlbweight(new BigDecimal(record.getOzweight().floatValue() / 16).setScale(0, BigDecimal.ROUND_DOWN));
                    record.setLbozozweight(new BigDecimal(record.getOzweight().floatValue() % 16).setScale(1, BigDecimal.ROUND_HALF_UP));
                }
                if (headWidNum > 31) {
                    record.setHeadWid(new BigDecimal(headWidNum));
                }
                userRecordDAO.insert(this, record);
            } else {
                if (!mHolder) {
                    Toast.makeText(this, getString(R.string.unstable), Toast.LENGTH_SHORT).show();
                    // Only a head circumference is still saved; without one nothing is.
                    if (headWidNum <= 31) {
                        return false;
                    }
                } else {
                    if (heightNum > 450) {
                        dbRecord.setCmHeight(new BigDecimal(heightNum / 10));
                    }
                    if (kgNum >= 500) {
                        dbRecord.setKgWeight(new BigDecimal(kgNum / 1000));
                        dbRecord.setLbWeight(new BigDecimal(lbNum / 100));
                        dbRecord.setOzweight(UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN));
                        dbRecord.setLbozlbweight(new BigDecimal(dbRecord.getOzweight().floatValue() / 16).setScale(0, BigDecimal.ROUND_DOWN));
                        dbRecord.setLbozozweight(new BigDecimal(dbRecord.getOzweight().floatValue() % 16).setScale(1, BigDecimal.ROUND_HALF_UP));
                    }
                }
                // Head circumference is written whenever one is set, in both the held and the
                // unstable branches.
                if (headWidNum > 31) {
                    dbRecord.setHeadWid(new BigDecimal(headWidNum));
                }
                userRecordDAO.update(this, dbRecord);
            }
            return true;
        } else {
            // Disconnected: the height and weight fields may hold stale values, so only the
            // user-entered circumference is saved.
            nowDate = Calendar.getInstance().getTime();
            dbRecord = userRecordDAO.queryByDate(this, nowDate, MyApp.loginUser.getId());
            if (headWidNum > 31) {
                if (dbRecord == null) {
                    UserRecord record = new UserRecord();
                    record.setDate(nowDate);
                    record.setUserId(MyApp.loginUser.getId());
                    record.setHeadWid(new BigDecimal(headWidNum));
                    userRecordDAO.insert(this, record);
                } else {
                    dbRecord.setHeadWid(new BigDecimal(headWidNum));
                    userRecordDAO.update(this, dbRecord);
                }
                return true;
            } else {
                return false;
            }
        }

    }

    // 广播 接收 体重显示
    public void displayData(String strData) {
        // Expects at least ten dash-separated hex fields: [1] frame type, [2]+[3] weight in
        // thousandths of a kilogram, [4]+[5] weight in hundredths of a pound, [6]+[7] height in
        // millimetres, [8] a display code, [9] the user serial and an optional [10] hold flag. A
        // null or short frame is ignored.
        if (strData == null) {
            return;
        }
        String[] strings = strData.split("-");
        if (strings.length < 10) {
            return;
        }
        // The hold flag is absent when there are exactly ten fields; "AA" means the reading is
        // held.
        String holdFlag = strings.length > 10 ? strings[10] : null;

        if ("F1".equals(strings[1])) {
            mTestMode = true;
        }

        if (MyApp.testMode) {
            if ("AA".equals(holdFlag)) {
                signH.setText("status:Hold");
            } else {
                signH.setText("status:");
            }
            // Until the device answers with an F1 frame, the test-mode buffer is sent again at
            // most once per second.
            if (!mTestMode) {
                if (System.currentTimeMillis() - sendTime > 1000) {
                    MyApp.mBluetoothLeService.writeCharacteristic(MyApp.testModeBuffer);
                    sendTime = System.currentTimeMillis();
                }
            }
        }



        // Only A5 frames carry measurements; any other type stops here, after the test-mode
        // handling above.
        if (!strings[1].equals("A5")) {
            return;
        }


        if (MyApp.testMode) {
            if ("AA".equals(holdFlag)) {
                signH.setText("status:Hold");
            } else {
                signH.setText("status:");
            }
        }


        int serialNum;
        int kgRaw;
        int lbRaw;
        int heightRaw;
        // Field pairs are joined and then parsed in base 16: "0F" and "A0" give 0x0FA0 = 4000,
        // shown as 4.0 kg. Malformed hex drops the frame before any shared field changes.
        try {
            serialNum = Integer.parseInt(strings[9], 16);
            kgRaw = Integer.parseInt(strings[2] + strings[3], 16);
            lbRaw = Integer.parseInt(strings[4] + strings[5], 16);
            heightRaw = Integer.parseInt(strings[6] + strings[7], 16);
        } catch (NumberFormatException e) {
            return;
        }
        // A frame whose serial differs from the logged-in user's triggers a write of the selection
        // buffer, throttled by sendTime and skipped in test mode; the measurements below are still
        // shown.
        if (serialNum != MyApp.loginUser.getSerialNum()) {
            if (System.currentTimeMillis() - sendTime > 1000) {
                if (!MyApp.testMode) {
                    User loginUser = MyApp.loginUser;
                    byte[] buffer = MyApp.selUserBuffer;
                    // The hex round trip returns the serial unchanged, so byte 2 gets its low 8
                    // bits and byte 8 that value plus 0x52, cast to a byte; the array held by
                    // MyApp is changed in place.
                    buffer[2] = (byte) Integer.parseInt(Integer.toHexString(loginUser.getSerialNum()), 16);
                    buffer[8] = (byte) (Integer.parseInt(Integer.toHexString(loginUser.getSerialNum()), 16) + 0x52);
                    MyApp.mBluetoothLeService.writeCharacteristic(buffer);
                    sendTime = System.currentTimeMillis();
                }
            }
        }


        kgNum = kgRaw;
        lbNum = lbRaw;
        // Unit type 1 shows pounds (raw / 100, so 1025 shows 10.25), 2 shows ounces, 3 shows
        // pounds:ounces, and any other value shows kilograms (raw / 1000). Each type has its own
        // code in field [8] that adds a minus sign ("04", "08", "09", "03"), and every case tests
        // the pound field for zero.
        switch (MyApp.loginUser.getUnitType()) {
            case 1:
                if (lbNum == 0) {
                    roundProgressBar.setWeightText("0.00");
                    break;
                }
                if ("04".equals(strings[8])) {
                    roundProgressBar.setWeightText("-" + String.valueOf(lbNum / 100));
                } else {
                    roundProgressBar.setWeightText(String.valueOf(lbNum / 100));
                }
                break;
            case 2:
                if (lbNum == 0) {
                    roundProgressBar.setWeightText("0.0");
                    break;
                }
                if ("08".equals(strings[8])) {
                    roundProgressBar.setWeightText("-" + UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN));
                } else {
                    roundProgressBar
                            .setWeightText(UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN).toString());
                }
                break;
            case 3:
                if (lbNum == 0) {
                    roundProgressBar.setWeightText("0:0.0");
                    break;
                }
                if ("09".equals(strings[8])) {
                    BigDecimal ozweight = UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN);
                    BigDecimal lbweight = new BigDecimal(ozweight.floatValue() / 16).setScale(0, BigDecimal.ROUND_DOWN);
                    BigDecimal ozozweight = new BigDecimal(ozweight.floatValue() % 16).setScale(1, BigDecimal.ROUND_HALF_UP);
                    roundProgressBar.setWeightText("-" + lbweight + ":" + ozozweight);
                } else {
                    BigDecimal ozweight = UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN);
                    BigDecimal lbweight = new BigDecimal(ozweight.floatValue() / 16).setScale(0, BigDecimal.ROUND_DOWN);
                    BigDecimal ozozweight = new BigDecimal(ozweight.floatValue() % 16).setScale(1, BigDecimal.ROUND_HALF_UP);
                    roundProgressBar.setWeightText(lbweight + ":" + ozozweight);
                }
                break;

            default:
                if (lbNum == 0) {
                    roundProgressBar.setWeightText("0.00");
                    break;
                }
                if ("03".equals(strings[8])) {
                    roundProgressBar.setWeightText("-" + String.valueOf(kgNum / 1000));
                } else {
                    roundProgressBar.setWeightText(String.valueOf(kgNum / 1000));
                }
                break;
        }
        // contains() is used, so "Err" replaces the text when field [8] is a substring of "05",
        // such as "05"; because it runs after the unit switch, it wins over it.
        if ("05".contains(strings[8])) {
            roundProgressBar.setWeightText("Err");
        }
        // The gauge receives the raw value in thousandths of a kilogram.
        roundProgressBar.setProgress(kgNum);

        // 当前身高
        heightNum = heightRaw;
        // The height bar position is millimetres above 460: a raw 652 gives 192 and a label of
        // 65.2 cm. Below 460 the label is blanked, and SeekBar clamps the negative position to
        // zero.
        heightProgress = (int) heightNum - 460;
        heightSeek.setProgress(heightProgress);
        if (heightNum < 460) {
            heightText.setText("");
        } else {
            // Unit types 1 to 3 all show inches; any other value shows centimetres.
            switch (MyApp.loginUser.getUnitType()) {
                case 1:
                    heightText.setText(UnitUtil.cmToinch(heightNum / 10).setScale(1, BigDecimal.ROUND_DOWN) + "inch");
                    break;
                case 2:
                    heightText.setText(UnitUtil.cmToinch(heightNum / 10).setScale(1, BigDecimal.ROUND_DOWN) + "inch");
                    break;
                case 3:
                    heightText.setText(UnitUtil.cmToinch(heightNum / 10).setScale(1, BigDecimal.ROUND_DOWN) + "inch");
                    break;
                default:
                    heightText.setText(heightNum / 10 + "cm");
                    break;
            }
        }

        // Automatic save with the same thresholds as the connected path of addRecord, but with no
        // stability check. tmpKgNum and tmpHeightNum keep what was last saved, so a held reading
        // repeated over many frames writes once, and a change in either value writes again.
        if ("AA".equals(holdFlag)) {
            mHolder = true;
            if (tmpKgNum != kgNum || tmpHeightNum != heightNum) {
                // 保存记录
                Date nowDate;
                UserRecord dbRecord;

                nowDate = Calendar.getInstance().getTime();
                dbRecord = userRecordDAO.queryByDate(this, nowDate, MyApp.loginUser.getId());
                if (dbRecord == null) {
                    UserRecord record = new UserRecord();
                    record.setDate(nowDate);
                    record.setUserId(MyApp.loginUser.getId());
                    if (heightNum > 450) {
                        record.setCmHeight(new BigDecimal(heightNum / 10));
                    }
                    if (kgNum >= 500) {
                        record.setKgWeight(new BigDecimal(kgNum / 1000));
                        record.setLbWeight(new BigDecimal(lbNum / 100));
                        record.setOzweight(UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN));
                        record.setLbozlbweight(
                                new BigDecimal(record.getOzweight().floatValue() / 16).setScale(0, BigDecimal.ROUND_DOWN));
                        record.setLbozozweight(
                                new BigDecimal(record.getOzweight().floatValue() % 16).setScale(1, BigDecimal.ROUND_HALF_UP));
                    }
                    if (headWidNum > 31) {
                        record.setHeadWid(new BigDecimal(headWidNum));
                    }
                    userRecordDAO.insert(this, record);
                } else {
                    if (heightNum > 450) {
                        dbRecord.setCmHeight(new BigDecimal(heightNum / 10));
                    }
                    if (kgNum >= 500) {
                        dbRecord.setKgWeight(new BigDecimal(kgNum / 1000));
                        dbRecord.setLbWeight(new BigDecimal(lbNum / 100));
                        dbRecord.setOzweight(UnitUtil.lbTooz(lbNum / 100).setScale(1, BigDecimal.ROUND_DOWN));
                        dbRecord.setLbozlbweight(
                                new BigDecimal(dbRecord.getOzweight().floatValue() / 16).setScale(0, BigDecimal.ROUND_DOWN));
                        dbRecord.setLbozozweight(
                                new BigDecimal(dbRecord.getOzweight().floatValue() % 16).setScale(1, BigDecimal.ROUND_HALF_UP));
                    }
                    if (headWidNum > 31) {
                        dbRecord.setHeadWid(new BigDecimal(headWidNum));
                    }
                    userRecordDAO.update(this, dbRecord);
                }

                tmpKgNum = kgNum;
                tmpHeightNum = heightNum;
            }
        } else {
            // Cleared on each A5 frame without the hold flag, so addRecord sees only the latest
            // state.
            mHolder = false;
        }
    }

    // 宽
    private SeekBar.OnSeekBarChangeListener mHeadwidSeekChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Each position change, whether from a drag, a swipe or setProgress, recomputes headWidNum
        // and moves both the label and the marker.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Read back from the bar so that a direct drag also updates the field the swipe
            // handler increments.
            headWidProgress = seekBar.getProgress();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // calculate display position
            if (headWidProgress * fHeadWidDensity > DensityUtil.dip2px(WeighActivity.this, 70) - fTextMargin) {
                params.leftMargin = (int) (headWidProgress * fHeadWidDensity + fTextMargin);
            } else {
                params.leftMargin = (int) (headWidProgress * fHeadWidDensity + DensityUtil.dip2px(WeighActivity.this, 70));
            }
            params.topMargin = DensityUtil.dip2px(WeighActivity.this, 3);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(WeighActivity.this, 22),
                    DensityUtil.dip2px(WeighActivity.this, 15));
            params1.topMargin = DensityUtil.dip2px(WeighActivity.this, 19);
            // The marker sits 60 dp plus the thumb offset from the left, so it travels with the
            // position.
            params1.leftMargin = (int) (headWidProgress * fHeadWidDensity + fHeadWidImgMargin);
            switch (MyApp.loginUser.getUnitType()) {
                case 1:
                case 2:
                case 3:
                    // Position 0 means no value entered and blanks the label; position 45 shows
                    // 35.5 cm.
                    headwidText.setText(headWidProgress == 0 ? ""
                            : UnitUtil.cmToinch(headWidProgress / 10f + 31).setScale(1, BigDecimal.ROUND_DOWN) + "inch");
                    break;
                default:
                    headwidText.setText(headWidProgress == 0 ? "" : (headWidProgress / 10f + 31) + "cm");
                    break;
            }
            // At position 0 this is exactly 31, which every save path treats as no circumference
            // because they test for more than 31.
            headWidNum = headWidProgress / 10f + 31;
            headwidText.setLayoutParams(params);
            headwidPointImage.setLayoutParams(params1);
        }
    };

    // 高
    private SeekBar.OnSeekBarChangeListener mHeightSeekChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Forces the bar back to heightProgress, so the height bar follows only device
            // readings and a user drag is reset at once.
            seekBar.setProgress(heightProgress);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // calculate display position
            if (heightProgress * fHeightDensity > DensityUtil.dip2px(WeighActivity.this, 70) - fTextMargin) {
                params.leftMargin = (int) (heightProgress * fHeightDensity + fTextMargin);
            } else {
                params.leftMargin = (int) (heightProgress * fHeightDensity + DensityUtil.dip2px(WeighActivity.this, 70));
            }
            params.topMargin = DensityUtil.dip2px(WeighActivity.this, 3);
            heightText.setLayoutParams(params);
        }
    };

    /**
     * A disconnect clears the reading through clearUI. Sync success and sync error show their
     * message on the age line, then put ageText back after one second.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.drarebex.food.ACTION_GATT_CONNECTED".equals(action)) {
                if (MyApp.testMode) {
                    signConnect.setText("status:Connect");
                }
            } else if ("com.drarebex.food.ACTION_GATT_DISCONNECTED".equals(action)) {
                clearUI();
                if (MyApp.testMode) {
                    mTestMode = false;
                    signConnect.setText("status:DisConnect");
                }
            } else if ("com.drarebex.food.ACTION_DATA_NOTIFY".equals(action)) {
                displayData(intent.getStringExtra("com.drarebex.food.EXTRA_DATA"));
            } else if ("com.drarebex.food.ACTION_GATT_READRSSI".equals(action)) {
                if (MyApp.testMode) {
                    signRssi.setText("Rssi:" + intent.getIntExtra("com.drarebex.food.EXTRA_STATUS", 0));
                }
            } else if ("com.drarebex.food.ACTION_DATA_SYNING".equals(action)) {
                ageNum.setText(R.string.synIng);
            } else if ("com.drarebex.food.ACTION_DATA_SYNSUC".equals(action)) {
                // The restore is posted first, and the message set right after it stays visible
                // until the Runnable runs.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        ageNum.setText(ageText);
                    }
                }, 1 * 1000);
                ageNum.setText(R.string.synSuc);
            } else if ("com.drarebex.food.ACTION_DATA_SYNERR".equals(action)) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        ageNum.setText(ageText);
                    }
                }, 1 * 1000);
                ageNum.setText(R.string.synErr);
            }

        }
    };

    /**
     * Lists exactly the seven actions that mGattUpdateReceiver checks.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drarebex.food.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.drarebex.food.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.drarebex.food.ACTION_DATA_NOTIFY");
        intentFilter.addAction("com.drarebex.food.ACTION_GATT_READRSSI");
        intentFilter.addAction("com.drarebex.food.ACTION_DATA_SYNING");
        intentFilter.addAction("com.drarebex.food.ACTION_DATA_SYNSUC");
        intentFilter.addAction("com.drarebex.food.ACTION_DATA_SYNERR");
        return intentFilter;
    }

    /**
     * Called on disconnect so the screen stops showing the last reading; zeroing heightNum also
     * makes later saves skip height, since 0 fails the 450 test.
     */
    private void clearUI() {
        roundProgressBar.setProgress(0);
        roundProgressBar.setWeightText("0.0");
        heightNum = 0;
        heightText.setText("");
        heightProgress = 0;
        heightSeek.setProgress(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the receiver is unregistered in onPause, frames that arrive while another screen
        // is in front are not handled here.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        Configuration cfg = getResources().getConfiguration();
        long[] ageYMD = MyApp.loginUser.getAgeYMD();
        // Chinese locales show years, months and days; other locales show total months, so 1 year
        // 3 months becomes 15.
        if (cfg.locale.getLanguage().equals("zh")) {
            ageText = MessageFormat.format(getString(R.string.ageText), MyApp.loginUser.getName(),
                    ageYMD[0] + " " + getString(R.string.year2) + " " + ageYMD[1] + " " + getString(R.string.month2) + ageYMD[2] + " " + getString(R.string.day2));
        } else {
            ageText = MessageFormat.format(getString(R.string.ageText), MyApp.loginUser.getName(),
                    ageYMD[0] * 12 + ageYMD[1] + " " + getString(R.string.month2));
        }
        // While a sync is running, the syncing message stays until a SYNSUC or SYNERR broadcast
        // restores ageText.
        if (MyApp.mLowSycing || MyApp.mDeepSycing) {
            ageNum.setText(R.string.synIng);
        } else {
            ageNum.setText(ageText);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Sends the current readings to ShareActivity.
     */
    private class ShareAction extends zdyActionBar.AbstractAction {
        public ShareAction() {
            super(R.drawable.icon_point_share, 0);
        }

        @Override
        public void performAction(View view) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Height is rebuilt from the bar position: 192 / 10 + 46 = 65.2 cm, the same as
            // heightNum / 10. A blank label sends 0, and head circumference is handled the same
            // way.
            bundle.putFloat("height", heightText.getText().toString().isEmpty() ? 0 : heightProgress / 10f + 46);
            bundle.putFloat("headWid", headwidText.getText().toString().isEmpty() ? 0 : headWidProgress / 10f + 31);
            bundle.putFloat("kgWeight", kgNum / 1000);
            bundle.putFloat("lbWeight", lbNum / 100);
            intent.putExtras(bundle);
            intent.setClass(WeighActivity.this, ShareActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens CurveActivity with the "onBack" extra set to true.
     */
    private class CruveAction extends zdyActionBar.AbstractAction {
        public CruveAction() {
            super(R.drawable.icon_point_cruve, 0);
        }

        @Override
        public void performAction(View view) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("onBack", true);
            intent.putExtras(bundle);
            intent.setClass(WeighActivity.this, CurveActivity.class);
            startActivity(intent);
        }
    }
}
