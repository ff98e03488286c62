package com.quanetia.android.module.workbench.widget;

/**
 * <pre>
 *     desc   : 用户操作事件监听
 * </pre>
 */
public interface UserInteractionListener {
    /**
     * Called for each user action, e.g. a touch in the editor dialog.
     */
    void onUserInteraction();
}
