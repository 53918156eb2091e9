/*
 * Shows the logged-in user's growth records as a list and lets the user open, add or delete them.
 * Each time the activity resumes, RefreshView reloads the records through UserRecordDAO. It turns
 * each record into a map of display strings in the user's chosen units, and the SimpleAdapter
 * binds those maps to rows. allDataList and listData are filled in the same order, so a row
 * position is also an index into allDataList. Tapping a row, or the add action, opens
 * DetailRecordActivity with a UserRecord; a long press asks for confirmation, then deletes the
 * record and reloads the list.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserRecordDAO;
import com.drarebex.babygrow.entity.UserRecord;
import com.drarebex.babygrow.relative.PopWindow_Dialog;
import com.drarebex.babygrow.util.UnitUtil;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Calendar.DateDistance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有检测数据
 */
public class ListRecordActivity extends Activity {

    private ListView allDataListView;	//列表
    private SimpleAdapter adapter;		//适配器
    private PopWindow_Dialog menuWindow;	//删除提示框
    /**
     * Set only in RefreshView, which onResume runs after onCreate, so it holds records before any
     * row can be tapped.
     */
    private List<UserRecord> allDataList;	//列表的数据
    private UserRecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();//UserRecord数据持久化类
    /**
     * The adapter keeps this exact list instance, so RefreshView clears and refills it instead of
     * assigning a new list.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();//用于取出数据库数据并在list里显示的动态数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {//初始化
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_data);
        init();
    }

    /**
     * 初始化组件
     */
    private void init() {
        zdyActionBar actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        actionBar.setBackground(MyApp.loginUser.getTheme());//按照用户喜好设置actionbar背景颜色
        actionBar.setTitle(R.string.grow_note);
        actionBar.setHomeAction(new OnBackAction(
                ListRecordActivity.this, R.drawable.icon_back, 0));
        actionBar.addAction(new AddRecordAction());

        allDataListView = (ListView) findViewById(R.id.allDataList);
        // The keys must match the keys RefreshView puts into each map; each key fills the view id
        // at the same index.
        adapter = new SimpleAdapter(this, listData, R.layout.item_record,
                new String[]{"weight", "height", "headWid", "noteDate",
                        "YmdDate"}, new int[]{R.id.weight, R.id.height,
                R.id.headWid, R.id.noteDate, R.id.YmdDate});
        allDataListView.setAdapter(adapter);//绑定listview和适配器，将用户检测数据显示在界面上
        allDataListView.setOnItemClickListener(new OnItemClickListener() {

            @Override//触发界面跳转，查看数据的具体信息
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The row position indexes allDataList directly, because listData was built from
                // it in the same order.
                UserRecord userRecord = allDataList.get(position);
                bundle.putSerializable("UserRecord", userRecord);
                intent.putExtras(bundle);
                intent.setClass(ListRecordActivity.this,
                        DetailRecordActivity.class);
                startActivity(intent);
            }

        });
		/* 长按删除数据 */
        OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                                           View arg1, final int position, long arg3) {
                // 实现弹出框的点击监听
                OnClickListener itemsOnClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuWindow.dismiss();
                        if (v.getId() == R.id.btn_confirm) {
                            // The position is captured when the row is long-pressed, and the
                            // record is looked up only when the user confirms.
                            UserRecord mUserRecord = allDataList.get(position);
                            userRecordDAO.deleteById(ListRecordActivity.this, mUserRecord.getId());
                            RefreshView();//刷新查看数据界面
                        }
                    }
                };

                // While a confirm popup is already showing, a second long press is ignored.
                if (menuWindow != null && menuWindow.isShowing()) {
                    return true;
                } else {//弹窗显示数据，提示是否确定删除
                    menuWindow = new PopWindow_Dialog(ListRecordActivity.this, getString(R.string.dele),
                            getString(R.string.dele_record), itemsOnClick);
                    menuWindow.showAtLocation(allDataListView, Gravity.BOTTOM
                                    | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning true consumes the long press, so the normal click handler does not
                // also open the detail screen.
                return true;
            }
        };
        allDataListView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * 控制界面的显示
     */
    private void RefreshView() {
        allDataList = userRecordDAO.queryByUserId(ListRecordActivity.this, MyApp.loginUser.getId());//获取用户的所有记录
        listData.clear();
        for (UserRecord mUserRecord : allDataList) {//循环获取某个用户的所有记录并根据用户设置的单位显示对应的数值
            Map<String, Object> map = new HashMap<String, Object>();
            // Unit type 1 shows pounds, 2 ounces, 3 pounds and ounces, and any other value
            // kilograms. For example, 7.456 lb becomes "7.45lb", because ROUND_DOWN truncates it
            // to two decimals.
            switch (MyApp.loginUser.getUnitType()) {
                case 1:
                    map.put("weight", mUserRecord.getLbWeight().floatValue() == 0f ? "--" :
                            mUserRecord.getLbWeight().setScale(2, BigDecimal.ROUND_DOWN) + "lb");
                    break;

                case 2:
                    // The zero test reads the pound weight even though the ounce value is
                    // displayed.
                    map.put("weight", mUserRecord.getLbWeight().floatValue() == 0f ? "--" :
                            mUserRecord.getOzweight().setScale(1, BigDecimal.ROUND_DOWN) + "oz");
                    break;

                case 3:
                    UnitUtil.lbTolboz(mUserRecord.getLbWeight().floatValue());
                    // The pound part is truncated to a whole number and the ounce part rounded
                    // half-up to one decimal. For example, 7.9 and 5.25 give "7:5.3lb:oz".
                    map.put("weight", mUserRecord.getLbWeight().floatValue() == 0f ? "--"
                            : mUserRecord.getLbozlbweight()
                            .setScale(0, BigDecimal.ROUND_DOWN)
                            + ":"
                            + mUserRecord.getLbozozweight().setScale(
                            1, BigDecimal.ROUND_HALF_UP)
                            + "lb:oz");
                    break;

                default:
                    // Kilograms are shown as the raw float value, with no rounding.
                    map.put("weight", mUserRecord.getKgWeight().floatValue() == 0f ? "--" :
                            mUserRecord.getKgWeight().floatValue() + "kg");
                    break;
            }

            // Every non-metric unit type shows lengths in inches, truncated to one decimal; the
            // default rounds centimetres half-up, so 50.25 cm shows as "50.3cm".
            switch (MyApp.loginUser.getUnitType()) {
                case 1:
                case 2:
                case 3:
                    // A stored value of zero is treated as not measured and shown as "--".
                    map.put("height", mUserRecord.getCmHeight().floatValue() == 0f ? "--"
                            : UnitUtil.cmToinch(mUserRecord.getCmHeight().floatValue())
                            .setScale(1, BigDecimal.ROUND_DOWN) + "inch");
                    map.put("headWid", mUserRecord.getHeadWid().floatValue() == 0f ? "--"
                            : UnitUtil.cmToinch(mUserRecord.getHeadWid().floatValue())
                            .setScale(1, BigDecimal.ROUND_DOWN) + "inch");
                    break;

                default:
                    map.put("height", mUserRecord.getCmHeight().floatValue() == 0f ? "--"
                            : mUserRecord.getCmHeight()
                            .setScale(1, BigDecimal.ROUND_HALF_UP) + "cm");
                    map.put("headWid", mUserRecord.getHeadWid().floatValue() == 0f ? "--"
                            : mUserRecord.getHeadWid()
                            .setScale(1, BigDecimal.ROUND_HALF_UP) + "cm");
                    break;
            }

            //保存检测数据的日期
            map.put("noteDate", MyApp.defaultDF.format(mUserRecord.getDate()));
            //按出生日期计算的年龄，在listview上显示
            long[] date = DateDistance.getDistanceDate(mUserRecord.getDate(),
                    MyApp.loginUser.getBirthdate());
            // In a Chinese locale the age is shown as years, months and days. Otherwise it is
            // shown as total months: for example, {1, 3, 10} gives 1*12+3 = "15" months, and the
            // days are dropped.
            if (getResources().getConfiguration().locale.getLanguage()
                    .equals("zh")) {
                map.put("YmdDate", date[0] + getString(R.string.year2) + date[1]
                        + getString(R.string.month2) + date[2]
                        + getString(R.string.day2));
            } else {
                long month = date[0] * 12 + date[1];
                map.put("YmdDate", month + " " + getString(R.string.month2));
            }
            listData.add(map);
        }
        // The adapter has to be notified, because its backing list was changed in place.
        adapter.notifyDataSetChanged();//notifyDataSetChanged根据数据变化而刷新视图
    }

    @Override
    protected void onResume() {//刷新界面
        super.onResume();
        // Reloading here also picks up records that were added, edited or deleted in
        // DetailRecordActivity.
        RefreshView();
    }


    /**
     * 添加生长数据
     */
    private class AddRecordAction extends zdyActionBar.AbstractAction {

        /**
         * 构造器，ActionBar添加用户数据
         */
        public AddRecordAction() {
            super(0, R.string.add);
        }

        @Override
        public void performAction(View view) {//创建新的生长数据
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The new record carries only the current user's id, so the detail screen starts with
            // an empty record for that user.
            UserRecord mUserRecord = new UserRecord();
            mUserRecord.setUserId(MyApp.loginUser.getId());
            bundle.putSerializable("UserRecord", mUserRecord);
            intent.putExtras(bundle);
            intent.setClass(ListRecordActivity.this,
                    DetailRecordActivity.class);
            startActivity(intent);
        }

    }

}
