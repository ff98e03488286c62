/*
 * Fragment that keeps a view model alive across activity recreation. createContainer returns one
 * already holding the model, and onCreate turns on instance retention, so once added through a
 * FragmentManager the same fragment object, and with it the model, survives configuration changes.
 */
package com.quanetia.android.gui.viewmodel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class ViewModelHolder<VM> extends Fragment {

    private VM mViewModel;

    public static <M> ViewModelHolder createContainer(@NonNull M viewModel) {
        ViewModelHolder<M> containFragment = new ViewModelHolder<>();
        containFragment.setViewModel(viewModel);
        return containFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    @Nullable
    public VM getViewmodel(){
        return mViewModel;
    }

    public void setViewModel(@NonNull  VM viewmodel){
        this.mViewModel = viewmodel;
    }
}
