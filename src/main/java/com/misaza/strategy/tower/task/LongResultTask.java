/*
 * Runs a ServerTimeQuery on a background thread and passes its Long result to a ResultCallback in
 * onPostExecute, turning a null result into -1.
 */
package com.misaza.strategy.tower.task;

import android.content.Context;

import com.misaza.strategy.tower.service.ServerTimeQuery;
import com.yz.common.info.BaseAsyncTask;

public class LongResultTask extends BaseAsyncTask<Void, Void, Long> {
    private Context context;
    private ResultCallback listener;

    public LongResultTask(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(Void... voids) {

        ServerTimeQuery query = new ServerTimeQuery(context);
        return (Long) query.execute();
    }

    @Override
    protected void onPostExecute(Long result) {
        if(null!=listener){
            // A null Long can't be unboxed into onResult's long parameter, so -1 is passed
            // instead.
            listener.onResult(null==result?-1:result);
        }
    }

    public interface ResultCallback {
        void onResult(long result);
    }
}
