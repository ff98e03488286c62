/*
 * Callback reporting a view and whether it is now shown.
 */
package com.quanetia.android.module.workbench.widget;

import android.view.View;

/**
 * <pre>
 *     desc   : 控件显示状态监听
 * </pre>
 */
public interface OnVisibilityChangeListener {
    void onVisibilityChange(View v, boolean isShown);
}
