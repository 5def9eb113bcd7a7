/*
 * Makes a four-character image captcha and remembers its text: createBitmap picks random
 * characters, stores them in code and paints them at jittered heights in dark random colours, then
 * draws three random lines over them. getCode returns the text of the most recent image.
 */
package com.garlavel.changxue.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：createBitmap生成新的验证码图片，getCode取得图片上的验证码
 */
public class VerifyCode {

    /**
     * 54 characters, leaving out 0, 1, i, l, o, I, L and O.
     */
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 120;
    private static final int HEIGHT = 48;
    private static final int LENGTH = 4;

    /**
     * Created lazily with no locking, so the first call should come from a single thread.
     */
    private static VerifyCode instance;

    private final Random random = new Random();
    /**
     * Null until createBitmap first runs; each new image replaces it, so only the text of the
     * latest image is kept.
     */
    private String code;

    public static VerifyCode getInstance() {
        if (instance == null) {
            instance = new VerifyCode();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 48 × 0.6 gives text 28.8 px high.
        paint.setTextSize(HEIGHT * 0.6f);
        for (int i = 0; i < LENGTH; i++) {
            // Channels below 150 keep the text dark against the white background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // The x offsets are 10, 35, 60 and 85, because the integer expression 10 + i*100/4
            // multiplies before it divides; the baseline is 33.6 plus an offset from -4 to 3.
            canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * (WIDTH - 20) / LENGTH,
                    HEIGHT * 0.7f + random.nextInt(8) - 4, paint);
        }
        for (int i = 0; i < 3; i++) {
            // Lines use channels up to 199, so they are usually lighter than the text.
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
