package com.yz.common.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ADWReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				AdwConversion.reportAdwIfDue(context, true);
			}
		});
	}
}
