/*
 * Gathers small UI and time helpers behind one lazily created, stateless instance. It starts and
 * finishes activities with transition animations, closes activities by class simple name, tints
 * the status bar, and builds GradientDrawable backgrounds from color strings. It also tracks a
 * 30-minute payment deadline per order: savePayOrderEndTime writes the deadline into
 * MySPUtilsOrderRecord, getPayOrderTimeDifference reads it back as remaining milliseconds, and
 * parseMillisecone formats that as minutes and seconds. Both language helpers return maps with the
 * same locale_language and locale_country keys. Methods that reach TKBaseApplication.myApplication
 * need it set before they run.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.velmeren.weisivideo.baselibrary.R;
import com.velmeren.weisivideo.baselibrary.TKBaseApplication;
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsOrderRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 公共实用方法
 */
public class PublicPracticalMethodFromJAVA {

    //未支付订单的支付时限：创建后30分钟
    public static final long PAY_ORDER_WINDOW_MS = 30 * 60 * 1000L;

    /**
     * Output layout of getTimestampIncrement; HH is the 24-hour clock.
     */
    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    //唯一实例
    private static volatile PublicPracticalMethodFromJAVA instance;

    private PublicPracticalMethodFromJAVA() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes concurrent first calls create only one.
     */
    public static PublicPracticalMethodFromJAVA getInstance() {
        if (instance == null) {
            synchronized (PublicPracticalMethodFromJAVA.class) {
                if (instance == null) {
                    instance = new PublicPracticalMethodFromJAVA();
                }
            }
        }
        return instance;
    }

    /******************************************************页面跳转******************************************************/

    /**
     * 页面跳转
     *
     * @param activity   当前页面
     * @param cls        目标页面
     * @param flags      Intent标志，-1为不设置
     * @param bundle     携带数据，可为null
     * @param finishSelf 是否关闭当前页面
     * @param enterAnim  进入动画
     * @param exitAnim   退出动画
     */
    public void intentToJump(Activity activity, Class<?> cls, int flags, Bundle bundle, boolean finishSelf, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, cls);
        // -1 means no flags; any other value is added to the new Intent's flags.
        if (flags != -1) {
            intent.addFlags(flags);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The new activity starts before this one may finish, and the transition is overridden
        // after both calls so it applies to this switch.
        activity.startActivity(intent);
        if (finishSelf) {
            activity.finish();
        }
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 关闭页面
     *
     * @param activity 当前页面
     * @param exitAnim 退出动画
     */
    public void activityFinish(Activity activity, int exitAnim) {
        activity.finish();
        // Enter animation 0 means the screen that comes back appears without animation, and only
        // the exit animation plays.
        activity.overridePendingTransition(0, exitAnim);
    }

    /**
     * 关闭栈中所有指定类名（getSimpleName）的页面
     */
    public void closeStackActivity(String simpleName) {
        // Without the application object or a name there is nothing to match.
        if (TKBaseApplication.myApplication == null || simpleName == null) {
            return;
        }
        for (Activity activity : TKBaseApplication.myApplication.getActivitys()) {
            // Matching by simple name closes every instance of that class, and also classes with
            // the same simple name in other packages; activities already finishing are skipped.
            if (simpleName.equals(activity.getClass().getSimpleName()) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /******************************************************状态栏******************************************************/

    /**
     * 设置状态栏
     *
     * @param activity              页面
     * @param darkStatusBarText     状态栏文字是否为深色（6.0以下不支持深色文字，改为把状态栏底色加深）
     * @param contentBelowStatusBar 内容是否从状态栏下方开始；false时内容延伸到状态栏后面
     * @param colorRes              状态栏颜色资源，-1为透明
     */
    public void transparentStatusBar(Activity activity, boolean darkStatusBarText, boolean contentBelowStatusBar, int colorRes) {
        // Status bar coloring needs API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status is cleared and system bar backgrounds are enabled, because the window
        // paints the setStatusBarColor color only under these flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int color = colorRes == -1 ? Color.TRANSPARENT : ContextCompat.getColor(activity, colorRes);
        int visibility = View.SYSTEM_UI_FLAG_VISIBLE;
        if (!contentBelowStatusBar) {
            // Layout fullscreen plus stable lets content draw under the status bar while the
            // insets stay fixed when bars show or hide.
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (darkStatusBarText) {
            // The light status bar flag, which gives dark icons, exists from API 23; below that
            // the color is darkened instead, so a transparent bar becomes 0x40000000, black at
            // alpha 0x40.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                //白色图标在浅色底上看不清，叠一层半透明黑色
                color = ColorUtils.compositeColors(0x40000000, color);
            }
        }
        // This sets the whole flag set, so flags set elsewhere on the decor view are replaced.
        window.getDecorView().setSystemUiVisibility(visibility);
        window.setStatusBarColor(color);
    }

    /******************************************************动态背景******************************************************/

    /**
     * 圆形背景
     *
     * @param radius    圆角（Int或Float）
     * @param fillColor 填充色，如 #3F7BFF
     */
    public void setDynamicShapeOVAL(Context context, View view, Number radius, String fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // A null radius counts as 0.
        drawable.setCornerRadius(toFloat(radius));
        drawable.setColor(parseColor(fillColor));
        view.setBackground(drawable);
    }

    /**
     * 圆角矩形背景
     *
     * @param radius      圆角（Int或Float）
     * @param strokeWidth 边框宽度，不大于0时无边框
     * @param strokeColor 边框颜色，空白时无边框
     * @param fillColor   填充色
     */
    public void setDynamicShapeRECTANGLE(Context context, View view, Number radius, int strokeWidth, String strokeColor, String fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(toFloat(radius));
        // A border needs both a positive width and a non-blank color.
        if (strokeWidth > 0 && !StringUtils.isBlank(strokeColor)) {
            drawable.setStroke(strokeWidth, parseColor(strokeColor));
        }
        drawable.setColor(parseColor(fillColor));
        view.setBackground(drawable);
    }

    /**
     * 四角圆角可不同的矩形背景，可为渐变
     *
     * @param topLeft     左上圆角
     * @param topRight    右上圆角
     * @param bottomRight 右下圆角
     * @param bottomLeft  左下圆角
     * @param strokeWidth 边框宽度，不大于0时无边框
     * @param strokeColor 边框颜色，空白时无边框
     * @param orientation 渐变方向，null为纯色（取第一个颜色）
     * @param colors      颜色
     */
    public void setDynamicShapeRECTANGLE2(View view, Number topLeft, Number topRight, Number bottomRight, Number bottomLeft,
                                          int strokeWidth, String strokeColor, GradientDrawable.Orientation orientation, String... colors) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float tl = toFloat(topLeft);
        float tr = toFloat(topRight);
        float br = toFloat(bottomRight);
        float bl = toFloat(bottomLeft);
        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
        // bottom-left, so equal pairs give circular corners.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        if (strokeWidth > 0 && !StringUtils.isBlank(strokeColor)) {
            drawable.setStroke(strokeWidth, parseColor(strokeColor));
        }
        int count = colors == null ? 0 : colors.length;
        // A gradient needs an orientation and at least two colors; otherwise the fill is the first
        // color, or transparent when no colors are given. For example, LEFT_RIGHT with only
        // #FF0000 gives solid red.
        if (orientation == null || count < 2) {
            drawable.setColor(count == 0 ? Color.TRANSPARENT : parseColor(colors[0]));
        } else {
            int[] colorValues = new int[count];
            for (int i = 0; i < count; i++) {
                colorValues[i] = parseColor(colors[i]);
            }
            drawable.setOrientation(orientation);
            drawable.setColors(colorValues);
        }
        view.setBackground(drawable);
    }

    private float toFloat(Number value) {
        return value == null ? 0f : value.floatValue();
    }

    //空白颜色为透明
    private int parseColor(String color) {
        // Null, blank or the text null give transparent. Other strings are trimmed, and
        // Color.parseColor throws IllegalArgumentException for formats it does not know.
        if (StringUtils.isBlank(color)) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor(color.trim());
    }

    /******************************************************订单支付时限******************************************************/

    /**
     * 订单剩余支付时间（毫秒），没有记录或已过期时返回-1
     */
    public long getPayOrderTimeDifference(String orderNumber) {
        if (StringUtils.isBlank(orderNumber)) {
            return -1;
        }
        long endTime = MySPUtilsOrderRecord.getInstance().getEndTime(orderNumber);
        // A -1 from the record store is treated as no saved deadline for this order.
        if (endTime == -1) {
            return -1;
        }
        // A deadline 90,000 ms ahead returns 90000; a deadline now or in the past returns -1, the
        // same value as a missing record.
        long difference = endTime - System.currentTimeMillis();
        return difference > 0 ? difference : -1;
    }

    /**
     * 保存订单支付截止时间 = 创建时间 + PAY_ORDER_WINDOW_MS（创建时间无法解析时从现在算起）
     *
     * @param orderNumber 订单号
     * @param createTime  创建时间 yyyy-MM-dd HH:mm:ss
     */
    public void savePayOrderEndTime(String orderNumber, String createTime) {
        if (StringUtils.isBlank(orderNumber)) {
            return;
        }
        long start = DateUtil.vipExpireDate2Time(createTime);
        // A non-positive value from vipExpireDate2Time starts the window now. If createTime
        // converts to a time T, the saved deadline is T + 1,800,000 ms.
        if (start <= 0) {
            start = System.currentTimeMillis();
        }
        MySPUtilsOrderRecord.getInstance().saveEndTime(orderNumber, start + PAY_ORDER_WINDOW_MS);
    }

    /**
     * 毫秒转为“X分X秒”
     */
    public String parseMillisecone(long millisecond) {
        // Negative input is clamped to 0 and leftover milliseconds are dropped: 125,500 ms gives
        // 125 s, shown as 2, the minutes string, 5 and the seconds string.
        long totalSeconds = Math.max(0L, millisecond) / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        Resources resources = TKBaseApplication.myApplication.getResources();
        return minutes + resources.getString(R.string.minutes) + seconds + resources.getString(R.string.seconds);
    }

    /**
     * 时间加上天数
     *
     * @param dateTime   起始时间 yyyy-MM-dd HH:mm:ss（也接受 yyyy-MM-dd；无法解析时从现在算起）
     * @param periodDays 天数
     * @return yyyy-MM-dd HH:mm:ss
     */
    public String getTimestampIncrement(String dateTime, int periodDays) {
        long start = DateUtil.vipExpireDate2Time(dateTime);
        Calendar calendar = Calendar.getInstance();
        // A non-positive value from vipExpireDate2Time leaves the calendar at the current time.
        if (start > 0) {
            calendar.setTimeInMillis(start);
        }
        // Adding days rolls over months and years, and a negative periodDays goes back.
        calendar.add(Calendar.DAY_OF_MONTH, periodDays);
        // Locale.US keeps ASCII digits whatever the device language.
        return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.US).format(calendar.getTime());
    }

    /******************************************************语言******************************************************/

    /**
     * 可选语言：0 简体中文，1 English，2 繁體中文
     * 每项含 locale_language、locale_country、language_name
     */
    public List<Map<String, String>> getLanguageDatas(Context context) {
        // The list index is the language number in the doc comment, so the order matters.
        List<Map<String, String>> datas = new ArrayList<>();
        datas.add(languageItem("zh", "CN", "简体中文"));
        datas.add(languageItem("en", "US", "English"));
        datas.add(languageItem("zh", "TW", "繁體中文"));
        return datas;
    }

    private Map<String, String> languageItem(String language, String country, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("locale_language", language);
        map.put("locale_country", country);
        map.put("language_name", name);
        return map;
    }

    /**
     * 系统当前的语言和国家（locale_language、locale_country）
     */
    @SuppressWarnings("deprecation")
    public Map<String, String> getCurrentLanguageAndCountry() {
        // Resources.getSystem reports the device setting, not a locale the app may have applied to
        // its own resources.
        Configuration config = Resources.getSystem().getConfiguration();
        Locale locale;
        // From API 24 the first entry of the locale list is the preferred one; older releases
        // expose a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        Map<String, String> map = new HashMap<>();
        map.put("locale_language", locale.getLanguage());
        map.put("locale_country", locale.getCountry());
        return map;
    }

    /******************************************************其他******************************************************/

    /**
     * 延时发送空消息，handler为null时不处理
     */
    public void runHandlerFun(Handler handler, int what, long delayMs) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
    }
}
