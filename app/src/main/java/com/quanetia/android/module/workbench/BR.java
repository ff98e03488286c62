/*
 * Holds fixed integer ids for the bindable property names, with _all set to 0.
 */
package com.quanetia.android.module.workbench;

public class BR {
    public static final int _all = 0;
    
    public static final int stateViewVisible = 2;
    
    public static final int viewModel = 3;
    
    public static final int visible = 1;
    
    public BR() {
    }
}
