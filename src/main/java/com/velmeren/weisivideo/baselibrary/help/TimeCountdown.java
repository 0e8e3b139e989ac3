/*
 * Counts down and broadcasts the seconds left over EventBus under the
 * "event_verificationcode_countdown" type, while keeping a global flag that is false during the
 * countdown. Each tick clears the flag and posts the whole seconds remaining. Finishing sets the
 * flag, empties the temporary mobile number and posts -1 as the end marker.
 */
package com.velmeren.weisivideo.baselibrary.help;

import android.os.CountDownTimer;

import com.velmeren.weisivideo.baselibrary.common.VariableConfig;
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent;
import com.velmeren.weisivideo.baselibrary.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 倒计时
 */
public class TimeCountdown extends CountDownTimer {
    /**
     * One event object is reused and changed for every post, so subscribers receive the same
     * instance each time.
     */
    private MessageEvent messageEvent;

    public TimeCountdown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        messageEvent = new MessageEvent();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        VariableConfig.verificationcode_countdown_flag = false;
        // Integer division truncates, so 4500 ms left posts 4.
        long time=millisUntilFinished/1000;
        messageEvent.setMessage_type("event_verificationcode_countdown");
        messageEvent.setMessage(time);
        EventBus.getDefault().post(messageEvent);
    }

    @Override
    public void onFinish() {
        VariableConfig.verificationcode_countdown_flag = true;
        MySPUtilsUser.getInstance().saveMobileTemp("");
        messageEvent.setMessage_type("event_verificationcode_countdown");
        // -1 tells subscribers the countdown is over, since ticks only post values of zero or
        // more.
        messageEvent.setMessage(-1L);
        EventBus.getDefault().post(messageEvent);
        LogUtils.i("NetWorkShcool","onFinish =-= ");
    }
}
