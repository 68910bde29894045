/*
 * Draws a horizontal colour-scale bar: a grey base, then one vertical line per pixel column whose
 * colour runs black, blue, cyan, green, yellow, red from left to right, with value labels along
 * the bottom. getColor maps an index from 0 to 1274 onto that ramp. getColorByPosition scales a
 * pixel column into that index, and getColorByValue scales a value between minVal and maxVal into
 * it. getValueByPos turns a column back into a value for the labels.
 */
package com.pelnovo.forecasts.CustomTabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class RainbowView extends View {

    Paint paint = new Paint();
    final String LOG_TAG = "***RainbowView";

    double minVal=0;
    double maxVal = 25;
    /**
     * Number of labels onDraw writes across the bar.
     */
    int tickNumber = 5;

    public RainbowView(Context context){
        super(context);

    };

    public void setMinVal(double val) {
        this.minVal = val;
    }

    public void setMaxVal(double val) {
        this.maxVal = val;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = 100;
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // The width always takes the size offered by the parent
        width = widthSize;

        // Height takes an exact size as given, is capped at 100 px under an AT_MOST limit, and is
        // 100 px when unconstrained.
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        } else {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }



    @Override
    public void onDraw(Canvas canvas) {

        // The grey fill shows through the colour lines, which are all drawn at alpha 100.
        paint.setColor(Color.rgb(125,125,125));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        for(int i=0;i<getWidth();i++){
            paint.setColor(getColorByPosition(i));
            canvas.drawLine(i, 0, i, getHeight(), paint);


        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight()/2);
        int tickNum = 0;
        // A label goes at the first column past each fifth of the width. For width 500 that is x =
        // 1, 101, 201, 301, 401, reading 0, 5, 10, 15, 20 with the default range of 0 to 25. Each
        // label's baseline sits on the bottom edge.
        for(int i=0;i<getWidth();i++){
            if(i > ((float)getWidth()*(float)tickNum)/(float)tickNumber) {
                tickNum = tickNum+1;
                canvas.drawText(String.valueOf(getValueByPos(i)),i,getHeight(),paint);
            }
        }

    }

    public int getColorByPosition(int pos) {
        // The +0.1 keeps the last column below 1275. For width 100, pos 50 gives 63750/100.1 =
        // 636, which falls in the cyan-to-green band as argb(100, 0, 255, 129).
        int i = (int)(255*5*pos/(getWidth()+0.1));
        return getColor(i);
    }

    public int getColor(int val) {
        int color = 0;
        // There are five bands 255 wide, each ramping one channel. A val of 1275 or more matches
        // no branch and returns 0.
        if(val<255) {
            color = Color.argb(100, 0, 0, val);

        }
        else if (255 <= val && val <= 510) {
            color = Color.argb(100, 0, val-255, 255);
        }
        else if (510 < val && val <= 765) {
            color = Color.argb(100, 0, 255, 765-val);
        }
        else  if(765 < val && val <= 1020) {
            color = Color.argb(100, val-765, 255, 0);
        }
        else if (1020 <= val && val < 1275) {
            color = Color.argb(100, 255, 1275-val, 0);
        }

        return color;
    }

    public int getColorByValue(float value) {
        // The +0.1 keeps the divisor non-zero when minVal equals maxVal. With a range of 0 to 25,
        // value 12.5 gives 15937.5/25.1 = 634.
        int i = (int)(255*5*(value - minVal)/((maxVal - minVal)+0.1));
        return getColor(i);
    }

    public int getValueByPos(int pos) {
        return (int)(minVal + (maxVal - minVal) * pos / getWidth());
    }

}
