/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.update.UpdateQueryListener
 * (not served): what UpdateEngine calls back while it runs an update query.
 */
package com.qihoo.appstore.common.update;

public interface UpdateQueryListener {

    /** Result code: the query is over without an update to offer. */
    int RESULT_NO_UPDATE = 2;

    /**
     * Called on the engine's query thread. Returning RESULT_NO_UPDATE with cancelFlag[0] set ends
     * the query through onQueryFinished; otherwise the engine checks task.updateInfos.get(0).
     */
    int onQueryResult(UpdateQueryTask task, Boolean[] cancelFlag);

    void onQueryFinished(boolean hasUpdate, int resultCode, UpdateQueryTask task, Object updateInfo);
}
