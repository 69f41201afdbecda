/*
 * Draws guest account details onto a new image. The background is scaled to fill the new canvas,
 * and three lines of black text are written on top of it.
 */
package com.obvanix.utils.PDUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 把游客账号信息画到图片上
 */
public class Code {
    private static final int MIN_WIDTH = 600;
    private static final int MIN_HEIGHT = 400;

    /**
     * 背景拉伸到至少 600x400, 再写上游戏名、游客 ID 与校验码
     */
    public Bitmap createBitmap(String guestId, Bitmap background, String recode, String gameName) {
        // Each side is at least its minimum: a 300x500 background gives a 600x500 canvas, so the
        // image is stretched in width.
        int width = Math.max(background.getWidth(), MIN_WIDTH);
        int height = Math.max(background.getHeight(), MIN_HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Text size and positions scale with the canvas. For 600x400, the size is about 33.3 px, x
        // is 60, and the three baselines fall at 120, 220 and 320.
        paint.setTextSize(height / 12f);
        canvas.drawText(gameName, width / 10f, height * 0.3f, paint);
        canvas.drawText("ID: " + guestId, width / 10f, height * 0.55f, paint);
        canvas.drawText("Recode: " + recode, width / 10f, height * 0.8f, paint);
        return bitmap;
    }
}
