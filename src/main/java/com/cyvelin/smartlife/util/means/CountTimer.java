/*
 * Wraps CountDownTimer to pass each tick as a whole second count, and the end of the countdown, to
 * an optional listener; a null listener turns both callbacks into no-ops.
 */
package com.cyvelin.smartlife.util.means;

import android.os.CountDownTimer;

/**
 * Description:倒计时
 */


public class CountTimer extends CountDownTimer {

    private countTimerLisener lisener;

    /**
     * @param millisInFuture    需要倒计时的总毫秒数
     * @param countDownInterval 每次回调onTick函数间隔的毫秒数
     */
    public CountTimer(long millisInFuture, long countDownInterval, countTimerLisener lisener) {
        super(millisInFuture, countDownInterval);
        this.lisener = lisener;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds to the nearest second, then subtracts one: 4980 ms left gives 5, then 4.
        int second = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
        if (lisener != null) {
            lisener.onTimeTick(second);
        }
    }

    @Override
    public void onFinish() {
        if (lisener != null) {
            lisener.onTimeFinish();
        }
    }


    public interface countTimerLisener {
        void onTimeTick(int second);
        void onTimeFinish();
    }

}
