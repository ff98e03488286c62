/*
 * Declares show, hide and timeout callbacks, which WorkbenchTimeoutView implements.
 */
package com.quanetia.android.module.workbench.view;

public interface WorkbenchViewListener {

    void show();
    void hide();

    void onTimeout();

}
