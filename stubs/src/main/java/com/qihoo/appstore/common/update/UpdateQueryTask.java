/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.update.UpdateQueryTask (not
 * served): one update query of UpdateEngine.
 */
package com.qihoo.appstore.common.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateQueryTask {
    public int id;
    public String packageName;
    public UpdateQueryListener listener;
    public List<Object> updateInfos = new ArrayList<Object>();
}
