/*
 * Renders views to bitmaps, writes bitmaps as PNG files, and copies content URIs into the cache
 * directory. createBitmap produces images for saveImageToGallery. That method tries the public
 * Pictures directory through writePng and then asks the media scanner to index the file. If that
 * write fails, it writes to the app's own Pictures directory and adds a separate copy through
 * MediaStore. copyToCache goes the other way, turning a picked content URI into a local file path.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 把控件绘制成图片；控件还没有尺寸时先测量并布局
     */
    public static Bitmap createBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // UNSPECIFIED lets the view take the size it asks for, which covers views that were
            // never laid out.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Bitmap.createBitmap throws for a zero width or height, so a view that measures empty
        // still yields a 1x1 image.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //没有背景的控件垫白底，避免透明区域在相册里显示成黑色
        if (view.getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片到相册：优先写入公共图片目录并通知媒体库扫描；
     * 公共目录不可写时写入应用外部图片目录，并向媒体库插入一份
     *
     * @return 保存的文件
     * @throws IllegalStateException 任何位置都写入失败时
     */
    public static File saveImageToGallery(Context context, Bitmap bitmap) {
        // The millisecond timestamp forms the name, and the same name is used for the fallback
        // file and for the MediaStore entry.
        String fileName = "IMG_" + System.currentTimeMillis() + ".png";
        //公共图片目录
        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Any failure there makes writePng return null, so the method moves on to the app
        // directory instead of throwing.
        File file = writePng(publicDir, fileName, bitmap);
        if (file != null) {
            // Scanning is asynchronous and has no callback, so the file is returned before the
            // gallery may show it.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            return file;
        }
        //应用外部图片目录（媒体库不扫描，需插入）
        File appDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable; the app's
        // internal files directory is used then.
        if (appDir == null) {
            appDir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        file = writePng(appDir, fileName, bitmap);
        if (file == null) {
            // Reached only when both directories failed.
            throw new IllegalStateException("save image failed");
        }
        // Failures here are logged rather than thrown, so the file is returned even if no gallery
        // entry was made.
        insertToMediaStore(context, fileName, bitmap);
        return file;
    }

    //写入PNG（目录不存在时创建），失败返回null
    public static File writePng(File dir, String fileName, Bitmap bitmap) {
        if (dir == null) {
            return null;
        }
        // A directory that is missing and cannot be created ends the write with null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                // The stream is closed before the partial file is deleted. fos is then set to null
                // so the finally block does not close it a second time.
                fos.close();
                fos = null;
                file.delete();
                return null;
            }
            fos.flush();
            return file;
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    //向媒体库插入图片，使相册可见
    private static void insertToMediaStore(Context context, String fileName, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // From Android Q on, the entry is created with IS_PENDING set to 1. This hides it from
            // other apps until the bytes are written, and it is cleared to 0 afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    // Without a URI no entry exists, so nothing is written or updated.
                    return;
                }
                OutputStream os = resolver.openOutputStream(uri);
                if (os != null) {
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    } finally {
                        // Closed in finally so the stream is released even if compress throws.
                        os.close();
                    }
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } else {
                // Before Q, insertImage compresses the bitmap into a new gallery entry by itself.
                MediaStore.Images.Media.insertImage(resolver, bitmap, fileName, null);
            }
        } catch (Exception e) {
            // Every exception from either branch ends here and is only logged.
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 把相册返回的 Uri 复制到缓存目录，返回文件路径，失败返回 null
     */
    public static String copyToCache(Context context, Uri uri, String prefix) {
        // getType can return null for an unknown URI, and an unknown type gives a null extension;
        // both cases fall back to "jpg" below.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(), prefix + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        // The output file is opened before the input is checked, so an empty file stays in the
        // cache when no input stream is available.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
