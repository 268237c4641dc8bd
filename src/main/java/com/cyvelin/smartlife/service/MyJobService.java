/*
 * Job entry point that starts SmartLifeService each time the job runs, unless ServiceMangerUtils
 * already reports it as running.
 */
package com.cyvelin.smartlife.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.cyvelin.smartlife.util.ServiceMangerUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        startServiceOne();
        // false means the work is already done. This job never calls jobFinished itself.
        return false;
    }

    /**
     * 开启服务
     */
    private void startServiceOne() {
        // The running check looks for the name SmartLifeService.TAG, so no start is requested when
        // that name is found.
        if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), SmartLifeService.TAG)) {
            Intent intent = new Intent(this, SmartLifeService.class);
            startService(intent);  //守护服务
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
