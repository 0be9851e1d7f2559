package com.ixvovo.application.i4seasonUtil;

import android.graphics.PointF;

public class ChartUtils {

	/** 
	* @Title: calcArcEndPointXY 
	* @Description: 计算圆弧中的任意一个点
	* @param cirX 圆点X坐标
	* @param cirY 圆点Y坐标
	* @param r 半径
	* @param cirAngle 倾角
	* @return PointF    返回类型 
	* @throws 
	 */
	public static PointF calcArcEndPointXY(float cirX, float cirY, float r, float cirAngle){
		// Every branch yields (cirX + r·cos θ, cirY + r·sin θ) with θ in degrees. Y grows
		// downward, so angles run clockwise on screen. Centre (100,100), r 50 and 90° give
		// (100,150).
		float posX = 0, posY = 0;
		float a = 0, b = 0;
		float angle = (float) (cirAngle * Math.PI / 180);
		// Negative angles land here too, and cos and sin still place them correctly. 90, 180 and
		// 270 below use exact values to avoid rounding.
		if(cirAngle < 90){
			a = (float) Math.cos(angle) * r;
			b = (float) Math.sin(angle) * r;
			posY = cirY + b;
		} else if (cirAngle == 90) {
			a = 0;
			b = r;
			posY = cirY + b;
		} else if (cirAngle > 90 && cirAngle < 180) {
			a = -(float) (Math.cos((float) ((180 - cirAngle) * Math.PI / 180))) * r;
			b = (float) (Math.sin((float) ((180 - cirAngle) * Math.PI / 180))) * r;
			posY = cirY + b;
		} else if (cirAngle == 180) {
			a = -r;
			b = 0;
			posY = cirY + b;
		} else if (cirAngle > 180 && cirAngle < 270) {
			a = -(float) (Math.cos((float) ((cirAngle - 180) * Math.PI / 180))) * r;
			b = (float) (Math.sin((float) ((cirAngle - 180) * Math.PI / 180))) * r;
			posY = cirY - b;
		} else if (cirAngle == 270) {
			a = 0;
			b = -r;
			posY = cirY + b;
		} else {
			a = (float) (Math.cos((float) ((360 - cirAngle) * Math.PI / 180))) * r;
			b = (float) (Math.sin((float) ((360 - cirAngle) * Math.PI / 180))) * r;
			posY = cirY - b;
		}
		posX = cirX + a;
		return new PointF(posX, posY);
	}
	
	/** 
	* @Title: calcArcEndPointXY 
	* @Description: 计算圆弧中的任意一个点 
	* @param cirX 圆点X坐标
	* @param cirY 圆点Y坐标
	* @param r 半径
	* @param cirStartAngle 开始角度, 取值范围 0~359, 顺时针
	* @param cirAngle 扫过角度, 取值范围 0~359, 顺时针 + ， 逆时针 -
	* @return PointF    返回类型 
	* @throws 
	*/
	public static PointF calcArcEndPointXY(float cirX, float cirY, float r, float cirStartAngle, float cirAngle){
		// Java % keeps the dividend's sign. 350 + 20 gives 10, but 10 − 30 gives −20, which the
		// overload above still maps correctly.
		float angle = (cirStartAngle + cirAngle) % 360;
		return calcArcEndPointXY(cirX, cirY, r, angle);
	}
	
}
