/*
 * Static unit conversions between device readings, pounds, ounces, centimetres and inches, each
 * returning a BigDecimal built from float arithmetic.
 */
package com.drarebex.babygrow.util;

import java.math.BigDecimal;

public class UnitUtil {
    // 解析设备数据->磅
    public static BigDecimal kgTolb(float data){
    	BigDecimal kg_per100 = new BigDecimal(data * 1000.0f * 144475.0f / 65536.0f / 10.0f);
    	// Rounds half up to whole hundredths of the result, then divides by 100: data 1 gives
    	// 220.45, then 220, then 2.2.
    	return kg_per100.setScale(0, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100));
    }

    // 磅->KG设备数据
    public static BigDecimal lbTokg(float lb){
    	return new BigDecimal(lb * 65536.0f / 144475.0f);
    }

    //解析设备称重数据，得到磅(大数据解析使用)
    public static BigDecimal ozTolb(float data){
    	return new BigDecimal(data * 256.0f / 410.0f / 10.0f);
    }

    // 磅->盎司设备数据
    public static BigDecimal lbTooz(float lb){
    	return new BigDecimal(lb * 410.0f / 256.0f * 10.0f);
    }
    // 磅盎司合并为磅
    public static BigDecimal lbozTolb(float lb,float oz){
    	// Each ounce adds a sixteenth of a pound: lb 3 and oz 8 give 3.5.
    	return new BigDecimal(lb+(oz/16));
    }
    // 磅转为磅和盎司
    public static BigDecimal[] lbTolboz(float lb){
    	BigDecimal result = lbTooz(lb);
        return new BigDecimal[]{new BigDecimal(result.floatValue()/16),new BigDecimal(result.floatValue()%16)};
    }
    
    public static BigDecimal cmToinch(float cm){
    	//cm->inch(bit)
    	BigDecimal v = new BigDecimal(cm);
		float d = v.floatValue();
    	// Scales by 101/256: cm 256 gives 101.
    	return new BigDecimal(d *101/ 256);
    }	    

    public static BigDecimal inchTocm(float inch){
    	BigDecimal v = new BigDecimal(inch);
    	return new BigDecimal(v.floatValue()*256/101);
    }
}
