/*
 * Edits or creates one growth record (date, weight, height, head width) that arrives as a
 * serialized UserRecord in the launching intent. init reads the logged-in user's unit type and
 * fills the fields from the record, converted into that unit. The action bar's finish action runs
 * addRecord, which validates the fields and writes the typed weight back in every unit form, with
 * lengths stored in cm. It then inserts or updates through the DAO and closes the screen only on
 * success. Tapping the date row hands setDate to PopWindow_Option so a picked date can be written
 * into it.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserRecordDAO;
import com.drarebex.babygrow.entity.UserRecord;
import com.drarebex.babygrow.relative.PopWindow_Option;
import com.drarebex.babygrow.util.UnitUtil;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;

public class DetailRecordActivity extends Activity implements
        View.OnClickListener {
    /**
     * Never assigned here; it is only passed through to PopWindow_Option.showPopWindow.
     */
    private PopupWindow pop = null;
    private EditText setWeight, setHeight, setHeadwid, setOZWeight;
    private TextView setDate;
    private UserRecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private UserRecord userRecord;
    /**
     * Weight mode: 1 is lb, 2 is oz, 3 is lb plus oz, and 0 or any other value falls into the kg
     * branch; for lengths, only 0 means cm and every other value means inches.
     */
    private int unitType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
        init();
    }

    /**
     * Wires the views and icons, configures the action bar, then copies the passed record into the
     * fields; a null record value shows as an empty field.
     */
    private void init() {
        unitType = MyApp.loginUser.getUnitType();
        // setCompoundDrawables uses each drawable's existing bounds, so every icon is first
        // bounded to a 25dp square converted to pixels.
        int w = DensityUtil.dip2px(this, 25);
        int h = DensityUtil.dip2px(this, 25);
        // ///////////////////////init view/////////////////////////
        setDate = (TextView) findViewById(R.id.setDate);

        setWeight = (EditText) findViewById(R.id.setWeight);
        setOZWeight = (EditText) findViewById(R.id.setOZWeight);
        setHeight = (EditText) findViewById(R.id.setHeight);
        setHeadwid = (EditText) findViewById(R.id.setHeadwid);

        setDate.setCompoundDrawables(BitmapUtil.SetBound(getResources()
                .getDrawable(R.drawable.icon_date), 0x00, 0x00, w,
                h), null, null, null);

        setWeight.setCompoundDrawables(BitmapUtil.SetBound(
                getResources().getDrawable(R.drawable.icon_weight), 0x00, 0x00, w,
                h), null, null, null);

        setHeight.setCompoundDrawables(BitmapUtil.SetBound(
                getResources().getDrawable(R.drawable.icon_heigh), 0x00, 0x00, w,
                h), null, null, null);

        setHeadwid.setCompoundDrawables(BitmapUtil.SetBound(getResources()
                .getDrawable(R.drawable.icon_headwidth), 0x00, 0x00, w, h), null,
                null, null);

        zdyActionBar actionBar = (zdyActionBar) findViewById(R.id.actionbar);
        actionBar.setBackground(MyApp.loginUser.getTheme());
        actionBar.setTitle(R.string.create_Record);
        actionBar.setHomeAction(new OnBackAction(this, R.drawable.icon_back,
                0));
        actionBar.addAction(new FinishAction());
        // The intent must carry extras with a "UserRecord" entry; without it userRecord is null
        // and the getDate call below throws.
        userRecord = (UserRecord) getIntent().getExtras().getSerializable(
                "UserRecord");
        setDate.setText(userRecord.getDate() == null ? "" : MyApp.defaultDF
                .format(userRecord.getDate()));
        // Each mode shows the weight at its own scale: kg at 3 decimals half-up (3.4567 shows
        // 3.457), lb at 2 decimals half-up, oz at 1 decimal rounded down (12.38 shows 12.3).
        switch (unitType) {
            default:
                ((TextView) findViewById(R.id.unitWeight)).setText("kg");
                setWeight.setText(userRecord.getKgWeight() == null ? ""
                        : userRecord.getKgWeight().setScale(3, BigDecimal.ROUND_HALF_UP)
                        .toString());
                // The second weight field and its label are only needed for lb plus oz; INVISIBLE
                // hides them but keeps their layout space.
                findViewById(R.id.setOZWeight).setVisibility(View.INVISIBLE);
                findViewById(R.id.ozWeight).setVisibility(View.INVISIBLE);
                break;
            case 1:
                ((TextView) findViewById(R.id.unitWeight)).setText("lb");
                setWeight.setText(userRecord.getLbWeight() == null ? ""
                        : userRecord.getLbWeight().setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toString());
                findViewById(R.id.setOZWeight).setVisibility(View.INVISIBLE);
                findViewById(R.id.ozWeight).setVisibility(View.INVISIBLE);
                break;
            case 2:
                ((TextView) findViewById(R.id.unitWeight)).setText("oz");
                setWeight.setText(userRecord.getOzweight() == null ? ""
                        : userRecord.getOzweight().setScale(1, BigDecimal.ROUND_DOWN)
                        .toString());
                findViewById(R.id.setOZWeight).setVisibility(View.INVISIBLE);
                findViewById(R.id.ozWeight).setVisibility(View.INVISIBLE);
                break;
            // The main field holds whole pounds rounded down and the second field the ounce part
            // at 1 decimal, so 7.9 lb stored as pounds shows as 7.
            case 3:
                ((TextView) findViewById(R.id.unitWeight)).setText(":");
                setWeight.setText(userRecord.getLbozlbweight() == null ? ""
                        : userRecord.getLbozlbweight().setScale(0, BigDecimal.ROUND_DOWN)
                        .toString());
                setOZWeight.setText(userRecord.getLbozozweight() == null ? ""
                        : userRecord.getLbozozweight().setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toString());
                ((TextView) findViewById(R.id.ozWeight)).setText("lb:oz");
                break;
        }

        // Lengths are always stored in cm; in inch mode they are converted for display and cut to
        // 1 decimal, so 19.68 shows as 19.6.
        if (unitType == 0) {
            ((TextView) findViewById(R.id.unitHeight)).setText("cm");
            ((TextView) findViewById(R.id.headWidWeight)).setText("cm");

            setHeight.setText(userRecord.getCmHeight() == null ? ""
                    : userRecord.getCmHeight().setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toString());
            setHeadwid.setText(userRecord.getHeadWid() == null ? "" : userRecord
                    .getHeadWid().setScale(1, BigDecimal.ROUND_HALF_UP).toString());
        } else {
            ((TextView) findViewById(R.id.unitHeight)).setText("inch");
            ((TextView) findViewById(R.id.headWidWeight)).setText("inch");

            setHeight.setText(userRecord.getCmHeight() == null ? ""
                    : UnitUtil.cmToinch(userRecord.getCmHeight().floatValue())
                    .setScale(1, BigDecimal.ROUND_DOWN).toString());
            setHeadwid.setText(userRecord.getHeadWid() == null ? ""
                    : UnitUtil.cmToinch(userRecord.getHeadWid().floatValue())
                    .setScale(1, BigDecimal.ROUND_DOWN).toString());

        }
    }

    /**
     * The soft keyboard is hidden for any clicked view before dispatch, so it does not cover the
     * date popup.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.setDateLayout:
                // 1 selects the calendar popup
                PopWindow_Option.showPopWindow(pop, v, this, setDate, null,
                        1, null);
                break;
        }
    }

    /**
     * Action bar button labelled finish; it leaves the screen only when addRecord succeeds, so a
     * failed check keeps the user's edits on screen.
     */
    private class FinishAction extends zdyActionBar.AbstractAction {

        public FinishAction() {
            super(0, R.string.finish);
        }

        @Override
        public void performAction(View view) {
            if (addRecord())
                onBackPressed();
        }
    }

    /**
     * Checks run in order (date, weight, height, ounce part, head width); the first failure shows
     * its toast and returns false before the record is changed.
     */
    private boolean addRecord() {
        if (setDate.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(),
                    R.string.please_selectdate, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (setWeight.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(),
                    R.string.please_inputweight, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (setHeight.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(),
                    R.string.please_inputheight, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!setOZWeight.getText().toString().isEmpty()) {
            // The ounce part must stay below a full pound: 15.9 passes, 16 is rejected.
            if (Float.valueOf(setOZWeight.getText().toString()) >= 16f) {
                Toast.makeText(getApplicationContext(),
                        R.string.please_input_create_weight, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }
        if (setHeadwid.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(),
                    R.string.please_inputheadwid, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A date that fails to parse is only logged, leaving the record's previous date in place.
        try {
            userRecord.setDate(MyApp.defaultDF.parse(setDate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // All five weight fields are written each time; the typed unit is stored exactly as
        // entered and the others are derived from it.
        switch (unitType) {
            default:
                userRecord.setKgWeight(new BigDecimal(setWeight.getText()
                        .toString()));
                // In kg mode, pounds are rounded to 2 decimals first, and oz and lb:oz are
                // computed from that rounded pound value rather than from the kg input.
                userRecord.setLbWeight(UnitUtil.kgTolb(Float.valueOf(setWeight.getText().toString())).setScale(2, BigDecimal.ROUND_HALF_UP));
                userRecord.setOzweight(UnitUtil.lbTooz(userRecord.getLbWeight().floatValue()).setScale(1, BigDecimal.ROUND_DOWN));
                // lbTolboz splits pounds into a pair: element 0 is the whole-pound part and
                // element 1 the ounce remainder.
                userRecord.setLbozlbweight(UnitUtil.lbTolboz(userRecord.getLbWeight().floatValue())[0].setScale(0, BigDecimal.ROUND_DOWN));
                userRecord.setLbozozweight(UnitUtil.lbTolboz(userRecord.getLbWeight().floatValue())[1].setScale(1, BigDecimal.ROUND_HALF_UP));
                break;
            case 1:
                userRecord.setKgWeight(UnitUtil.lbTokg(Float.valueOf(setWeight.getText().toString())).setScale(3, BigDecimal.ROUND_HALF_UP));
                userRecord.setLbWeight(new BigDecimal(setWeight.getText().toString()));
                userRecord.setOzweight(UnitUtil.lbTooz(userRecord.getLbWeight().floatValue()).setScale(1, BigDecimal.ROUND_DOWN));
                userRecord.setLbozlbweight(UnitUtil.lbTolboz(userRecord.getLbWeight().floatValue())[0].setScale(0, BigDecimal.ROUND_DOWN));
                userRecord.setLbozozweight(UnitUtil.lbTolboz(userRecord.getLbWeight().floatValue())[1].setScale(1, BigDecimal.ROUND_HALF_UP));
                break;
            case 2:
                userRecord.setOzweight(new BigDecimal(setWeight.getText().toString()));
                // Ounces are turned into pounds rounded to 2 decimals, and kg is derived from that
                // rounded value, so kg carries the pound rounding.
                BigDecimal _ozlbWeight = UnitUtil.ozTolb(userRecord.getOzweight().floatValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
                userRecord.setKgWeight(UnitUtil.lbTokg(_ozlbWeight.floatValue()).setScale(3, BigDecimal.ROUND_HALF_UP));
                userRecord.setLbWeight(_ozlbWeight);
                userRecord.setLbozlbweight(UnitUtil.lbTolboz(userRecord.getLbWeight().floatValue())[0].setScale(0, BigDecimal.ROUND_DOWN));
                userRecord.setLbozozweight(UnitUtil.lbTolboz(userRecord.getLbWeight().floatValue())[1].setScale(1, BigDecimal.ROUND_HALF_UP));
                break;
            case 3:
                userRecord.setLbozlbweight(new BigDecimal(setWeight.getText()
                        .toString()));
                // An empty ounce field counts as 0, so "7" with a blank ounce field stores 7 lb 0
                // oz.
                userRecord.setLbozozweight(new BigDecimal(setOZWeight.getText().toString().isEmpty() ? "0" : setOZWeight.getText().toString()));
                // The combined pound value is stored at whatever scale lbozTolb returns, with no
                // rescaling, and kg and oz are derived from it.
                BigDecimal lbozTolb = UnitUtil.lbozTolb(Float.valueOf(setWeight.getText().toString()),
                        new BigDecimal(setOZWeight.getText().toString().isEmpty() ? "0" : setOZWeight.getText().toString()).floatValue());
                userRecord.setKgWeight(UnitUtil.lbTokg(lbozTolb.floatValue()).setScale(3, BigDecimal.ROUND_HALF_UP));
                userRecord.setLbWeight(lbozTolb);
                userRecord.setOzweight(UnitUtil.lbTooz(userRecord.getLbWeight().floatValue()).setScale(1, BigDecimal.ROUND_DOWN));
                break;
        }
        // Metric input is stored as typed; inch input is converted to cm and rounded away from
        // zero to 1 decimal, so 50.01 becomes 50.1.
        if (unitType == 0) {
            userRecord.setCmHeight(new BigDecimal(setHeight.getText()
                    .toString()));
            userRecord.setHeadWid(new BigDecimal(setHeadwid.getText()
                    .toString()));
        } else {
            userRecord.setCmHeight(UnitUtil
                    .inchTocm(
                            Float.valueOf(setHeight.getText().toString()))
                    .setScale(1, BigDecimal.ROUND_UP));
            userRecord.setHeadWid(UnitUtil
                    .inchTocm(
                            Float.valueOf(setHeadwid.getText().toString()))
                    .setScale(1, BigDecimal.ROUND_UP));
        }
        boolean saved;
        // An id of 0 marks a record not yet saved, so it is inserted; any other id updates the
        // existing row.
        if (userRecord.getId() == 0) {
            saved = userRecordDAO.insert(this, userRecord);
        } else {
            saved = userRecordDAO.update(this, userRecord);
        }
        // A false result from the DAO is reported with the duplicate-record message, and returning
        // it tells FinishAction to stay on this screen.
        if (!saved)
            Toast.makeText(getApplicationContext(), R.string.repeatRecord,
                    Toast.LENGTH_SHORT).show();
        return saved;
    }
}
