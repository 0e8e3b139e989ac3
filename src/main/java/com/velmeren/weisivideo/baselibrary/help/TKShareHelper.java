/*
 * Shares an image or a link to one of two fixed messaging apps by sending an ACTION_SEND intent
 * pinned to that app's package. Type codes map to packages in getPackageName; an unknown type
 * makes isInstallApp return false and makes both share methods return without doing anything.
 * Images are first written as PNG into cache/share, which is emptied on each share, then exposed
 * through the app's FileProvider with read permission granted. When launched from an Activity, the
 * share uses REQUEST_CODE_SHARE, so the caller can forward its result to onActResult for a success
 * or cancel toast.
 */
package com.velmeren.weisivideo.baselibrary.help;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velmeren.weisivideo.baselibrary.utils.FileUtil;
import com.velmeren.sharelibrary.TKShareConstants2;
import com.velmeren.sharelibrary.model.TKShareLinkModel;

import java.io.File;

/**
 * 分享到微信/钉钉（系统分享，指定目标应用）
 */
public class TKShareHelper {

    //分享页面的请求码
    public static final int REQUEST_CODE_SHARE = 10101;

    private static final String PACKAGE_WX = "com.tencent.mm";
    private static final String PACKAGE_DD = "com.alibaba.android.rimet";
    //缓存目录下的分享图片目录，与 res/xml/tk_file_paths.xml 一致
    private static final String SHARE_DIR = "share";

    //分享类型对应的应用包名，未知类型为null
    private static String getPackageName(int type) {
        if (type == TKShareConstants2.TYPE_WX) {
            return PACKAGE_WX;
        } else if (type == TKShareConstants2.TYPE_DD) {
            return PACKAGE_DD;
        }
        return null;
    }

    /**
     * 是否安装了目标应用
     *
     * @param type 0 微信，1 钉钉
     */
    public static boolean isInstallApp(Context context, int type) {
        String packageName = getPackageName(type);
        if (packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 分享图片
     *
     * @param type 0 微信，1 钉钉
     */
    public static void shareImg(Context context, int type, Bitmap bitmap) {
        String packageName = getPackageName(type);
        // A null bitmap or unknown type ends here silently, unlike a failed save, which shows a
        // toast.
        if (packageName == null || bitmap == null) {
            return;
        }
        // Saving also deletes the files left from the previous share.
        File file = saveShareImage(context, bitmap);
        if (file == null) {
            Toast.makeText(context, "分享失败了", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must equal the provider declared for this app (package name plus
        // ".fileprovider"); a mismatch makes getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without needing storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Pinning the package skips the chooser; if that app is missing, start() catches
        // ActivityNotFoundException and shows the failure toast.
        intent.setPackage(packageName);
        start(context, intent);
    }

    /**
     * 分享链接
     *
     * @param type 0 微信，1 钉钉
     */
    public static void shareLink(Context context, int type, TKShareLinkModel model) {
        String packageName = getPackageName(type);
        if (packageName == null || model == null) {
            return;
        }
        // Missing fields become "", so the shared text never contains the word null.
        String title = model.getTitle() == null ? "" : model.getTitle();
        String desc = model.getDesc() == null ? "" : model.getDesc();
        String url = model.getUrl() == null ? "" : model.getUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Puts title, description and URL on three lines; for example, title "Room", a null desc
        // and url u give "Room\n\nu".
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        intent.setPackage(packageName);
        start(context, intent);
    }

    /**
     * 分享页面返回结果，只处理 REQUEST_CODE_SHARE
     */
    public static void onActResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the caller's own flows and are ignored.
        if (requestCode != REQUEST_CODE_SHARE) {
            return;
        }
        // Any result other than RESULT_OK, including RESULT_CANCELED, shows the cancel toast.
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
        }
    }

    //页面上下文时等待返回结果，否则新任务启动
    private static void start(Context context, Intent intent) {
        try {
            // startActivityForResult needs an Activity. Other contexts need
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws, and they get no result back.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SHARE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "分享失败了", Toast.LENGTH_SHORT).show();
        }
    }

    //图片保存到缓存目录 share/ 下（先清掉上次分享的图片），失败返回null
    private static File saveShareImage(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), SHARE_DIR);
        // Old images are deleted, so only the file of the latest share stays in the directory.
        if (dir.exists()) {
            File[] olds = dir.listFiles();
            if (olds != null) {
                for (File old : olds) {
                    old.delete();
                }
            }
        }
        // The millisecond timestamp gives each share a new file name of the form
        // share_<millis>.png.
        return FileUtil.writePng(dir, "share_" + System.currentTimeMillis() + ".png", bitmap);
    }
}
