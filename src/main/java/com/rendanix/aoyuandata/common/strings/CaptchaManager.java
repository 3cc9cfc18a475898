/*
 * Keeps one shared instance that makes captcha pictures and remembers their code. getCaptchaBitmap
 * picks four characters, stores them in code, and draws each one tilted over noise lines.
 * getCaptchaCode then returns whatever the latest picture shows, so each new bitmap replaces the
 * code that an earlier picture showed.
 */
package com.rendanix.aoyuandata.common.strings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Local image captcha: each new bitmap carries a new random 4-character code.
 */
public class CaptchaManager {
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int WIDTH = 200, HEIGHT = 80;
    private static CaptchaManager instance;
    private final Random random = new Random();
    private String code = "";

    public static synchronized CaptchaManager getInstance() {
        if (instance == null) instance = new CaptchaManager();
        return instance;
    }

    /** Draws a new code on a noisy background and returns the picture. */
    public Bitmap getCaptchaBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        code = builder.toString();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 235));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            canvas.save();
            // Each character gets a 45px column starting at x = 15, so the fourth starts at x =
            // 150, inside the 200px width. The baseline sits at 56px of the 80px height.
            float x = 15 + i * 45, y = HEIGHT * 0.7f;
            // nextInt(30) - 15 tilts each character between -15 and 14 degrees around its baseline
            // start; save and restore stop the tilts from adding up.
            canvas.rotate(random.nextInt(30) - 15, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /** The code on the last bitmap handed out. */
    public String getCaptchaCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 150, so text and lines are dark against the light grey 235
        // background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
