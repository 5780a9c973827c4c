/*
 * Runs a HillConfigQuery in the background with the forceRefresh flag given at construction. The
 * returned JsonWrapper is discarded in an empty onPostExecute, so any effect comes from the query
 * itself.
 */
package com.misaza.strategy.tower.task;

import android.content.Context;

import com.misaza.strategy.tower.service.HillConfigQuery;
import com.yz.common.info.BaseAsyncTask;

import ym.android.json.JsonWrapper;

public class ServiceLoadTask extends BaseAsyncTask<Void, Void, JsonWrapper> {
    private Context context;
    private boolean forceRefresh;

    public ServiceLoadTask(Context context, boolean forceRefresh) {
        this.context = context;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected JsonWrapper doInBackground(Void... voids) {
        // forceRefresh is passed straight to the query, which decides what a forced refresh means.
        HillConfigQuery query = new HillConfigQuery(context, forceRefresh);
        return (JsonWrapper)query.execute();
    }

    @Override
    protected void onPostExecute(JsonWrapper result) {
    }
}
