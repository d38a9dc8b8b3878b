/*
 * Decodes an image resource at 2 bytes per pixel (RGB_565, no alpha), roughly half the memory of
 * the default format.
 */
package com.rendatra.yunjiantool.bluetoothbean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取图片资源
 */
public class BitmapLinUtils {

    /**
     * 以最省内存的方式读取本地资源的图片
     *
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        // A failure to close the stream is only logged. The decoded bitmap is returned regardless,
        // and is null if decoding failed.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
