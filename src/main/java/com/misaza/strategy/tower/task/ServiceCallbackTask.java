/*
 * Runs a RewardVideoConfigQuery in the background and brackets it with the listener's onStart and
 * onFinish. onStart is called from doInBackground itself, on the worker thread and before the
 * query. onFinish comes after it, whatever the query returned; the result is not passed on.
 */
package com.misaza.strategy.tower.task;

import android.content.Context;

import com.misaza.strategy.tower.service.RewardVideoConfigQuery;
import com.yz.common.info.BaseAsyncTask;

import ym.android.json.JsonWrapper;

public class ServiceCallbackTask extends BaseAsyncTask<Void, Void, JsonWrapper> {
    private Context context;
    private Listener listener;

    public ServiceCallbackTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JsonWrapper doInBackground(Void... voids) {
        if(null!=listener){
            // Called before the query starts, from the background method, so a listener that
            // touches UI must handle the thread itself.
            listener.onStart();
        }

        RewardVideoConfigQuery query = new RewardVideoConfigQuery(context);
        return (JsonWrapper)query.execute();
    }

    @Override
    protected void onPostExecute(JsonWrapper result) {
        if(null!=listener){
            // Called with no regard to whether result is null, so onFinish alone does not mean the
            // query succeeded.
            listener.onFinish();
        }
    }

    public interface Listener {
        void onStart();
        void onFinish();
    }
}
