/*
 * Produces a numeric verification image: createImage picks codeLength random digits and fills a
 * white ARGB bitmap. It then draws each digit with its own random colour, boldness and offset, and
 * getCode returns the digits drawn last. The fields code, charX and charY carry state between
 * createImage and its helpers, so each digit's position depends on the pen moves made before it.
 * getInstance returns one lazily created shared object.
 */
package com.galrero.uimanager.data.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** 
 * 生成验证码 
 *  
 */  
public class PbCheckCode {
    private static PbCheckCode instance;

    /** 
     * 默认图片宽 
     */  
    private static final int DEFAULT_WIDTH = 125;

    /** 
     * 图片宽 
     */  
    private int width = DEFAULT_WIDTH;

    /** 
     * 默认图片高 
     */  
    private static final int DEFAULT_HEIGHT = 40;

    /** 
     * 图片高 
     */  
    private int height = DEFAULT_HEIGHT;

    /** 
     * 默认x跳动范围 
     */  
    private static final int DEFAULT_X_STEP = 10;

    /** 
     * x跳动范围 
     */  
    private int xStep = DEFAULT_X_STEP;

    /** 
     * 默认x随机数 
     */  
    private static final int DEFAULT_X_RAND_NUM = 15;

    /** 
     * x随机数 
     */  
    private int xRandNum = DEFAULT_X_RAND_NUM;

    /** 
     * 默认y基准 
     */  
    private static final int DEFAULT_Y_BASE = 15;

    /** 
     * y基准 
     */  
    private int yBase = DEFAULT_Y_BASE;

    /** 
     * y随机数 
     */  
    private int yRandNum = 20;

    /** 
     * Y最小值 
     */  
    private static final int yMin = 20;

    /** 
     * 默认验证码的长度 
     */  
    private static final int DEFAULT_CODELENGTH = 4;

    /** 
     * 验证码的长度 
     */  
    private int codeLength = DEFAULT_CODELENGTH;

    /** 
     * 干扰线的数量 
     */  
    private static final int DEFAULT_LINE = 2;

    private int lineNum = DEFAULT_LINE;
  
    /** 
     * 文字的大小 
     */  
    private static final int DEFAULT_FONT_SIZE = 25;

    private int fontSize = DEFAULT_FONT_SIZE;

    /** 
     * 可选字符 
     *  
     */  
    private static final char[] CHECK_CODES = { '0', '1', '2', '3', '4', '5', '6',  
            '7', '8', '9'};

    /** 
     * 获取单例 
     *  
     * @return PbCheckCode对象 
     */  
    public static PbCheckCode getInstance() {  
        if (instance == null) {  
            instance = new PbCheckCode();
        }  
        return instance;  
    }  
  
    private String code;
    private int charX;
    private int charY;

    /** 
     * 生成验证图片 
     *  
     * @return 生成好的验证码图片 
     */  
    public Bitmap createImage() {
        // charX accumulates across digits in randomPadding, so it must restart at 0 for each
        // image; each digit moves it 10 to 24 pixels right, so the fourth digit starts between 40
        // and 96 within the 125-pixel width.
        charX = 0;
        Bitmap image = Bitmap.createBitmap(width, height,  
                Bitmap.Config.ARGB_8888);

        Canvas graphic = new Canvas(image);

        // 随机获取codeLength位验证码  
        code = getRandomCode();
        graphic.drawColor(Color.WHITE);

        Paint pen = new Paint();
        pen.setTextSize(fontSize);
  
        // randomPadding runs before each draw, so even the first digit sits at least xStep pixels
        // from the left edge.
        for (int i = 0; i < code.length(); i++) {  
            randomTextStyle(pen);  
            randomPadding();
            graphic.drawText(code.charAt(i) + "", charX, charY, pen);
        }

        graphic.save(Canvas.ALL_SAVE_FLAG);// 保存Canvas的状态.  
        graphic.restore();
        // 返回验证码生成正确的图片  
      return image;
    }

    /** 
     * 获取默认四个字符的验证码 
     *  
     * @return 随机四个字符 
     */  
    public String getCode() {
        // Returns null until createImage has run, and afterwards the digits of the latest image.
        return code;  
    }
  
	private Random random = new Random();
    /** 
     * 生成随机的验证码 
     *  
     * @return 生成的n个随机验证码 
     */  
    private String getRandomCode() {  
        StringBuilder sb = new StringBuilder();  
        for (int i = 0; i < codeLength; i++) {  
            // Each digit is picked on its own, so repeats are allowed; four digits give 10,000
            // possible codes.
            sb.append(CHECK_CODES[random.nextInt(CHECK_CODES.length)]);  
        }  
        return sb.toString();  
    }  
  
    /** 
     * 随机画线 
     */  
    private void drawLine(Canvas graphics, Paint grap) {
        int color = randomColor();

        int x = random.nextInt(width);
        int y = random.nextInt(height);
        int x1 = random.nextInt(width);
        int y1 = random.nextInt(height);
        grap.setStrokeWidth(1);  
        grap.setColor(color);  
        graphics.drawLine(x, y, x1, y1, grap);  
    }
  
    /** 
     * 随机颜色 
     *  
     * @return 返回一个颜色 
     */  
    private int randomColor() {
        return randomColor(1);  
    }
  
    /**
     * Dividing each channel by value narrows it to 0..255/value, giving darker colours; the
     * one-argument form passes 1, which keeps the full range.
     */
    private int randomColor(int value) {
        return Color.rgb(random.nextInt(256) / value, random.nextInt(256)
                / value, random.nextInt(256) / value);
    }

    /**
     * 随机文本样式
     *
     * @param pen 笔刷
     */
    private void randomTextStyle(Paint pen) {
        int color = randomColor();

        pen.setColor(color);
        pen.setFakeBoldText(random.nextBoolean()); // true为粗体，false为非粗体
    }

    private void randomPadding() {
        charX += xStep + random.nextInt(xRandNum);

        // yBase plus 0..19 gives a baseline of 15..34 pixels, and the clamp raises 15..19 to yMin.
        // Baselines therefore fall in 20..34 inside the 40-pixel height, with 20 six times as
        // likely as any other value.
        charY = yBase + random.nextInt(yRandNum);
        if (charY < yMin) charY = yMin;
    }

}
