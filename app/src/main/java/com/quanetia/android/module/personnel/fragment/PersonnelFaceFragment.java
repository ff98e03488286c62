/*
 * Drives the face step of enrollment by switching between an enroll panel and a child container
 * that hosts a PersonnelEnrollFaceFragment. The enroll button hides the panel and installs the
 * child. The child or the host then calls back with the captured templates and photos, a cancel,
 * or a completion. Each transition is reported to the host activity through
 * EnrollmentNavigationListener, but only when the activity implements it. Captured data stays in
 * fields until the host reads it, and a cancel drops it and brings the panel back.
 */
package com.quanetia.android.module.personnel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.biometric.recognizer.LiveFaceTemplate;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.activity.EnrollmentNavigationListener;

import java.util.ArrayList;

/**
 * Face step of the enrollment wizard. It shows a panel with the enroll button; the button puts a
 * PersonnelEnrollFaceFragment (camera capture) in the child container, and that child hands its
 * templates and photos back here and reports cancel or OK.
 */
public class PersonnelFaceFragment extends ZKBioIdFragment {

    private View mPanel;
    private View mFaceContainer;

    private LiveFaceTemplate[] mFaceTemplates;
    private ArrayList<String> mPhotoList;

    /**
     * Stays null when the host activity does not implement the interface, so every notification
     * below is skipped instead of failing.
     */
    private EnrollmentNavigationListener mEnrollmentNavigationListener;

    public static PersonnelFaceFragment newInstance() {
        return new PersonnelFaceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof EnrollmentNavigationListener) {
            mEnrollmentNavigationListener = (EnrollmentNavigationListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so a callback that arrives afterwards does not reach an activity that
        // has gone.
        mEnrollmentNavigationListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personnel_fragment_face, container, false);
        mPanel = view.findViewById(R.id.face_panel);
        mFaceContainer = view.findViewById(R.id.face_container);
        view.findViewById(R.id.btn_enroll_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEnrollFace();
            }
        });
        return view;
    }

    private void startEnrollFace() {
        mPanel.setVisibility(View.GONE);
        mFaceContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state.
        // The cost is that this change is not part of that saved state.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.face_container, PersonnelEnrollFaceFragment.newInstance())
                .commitAllowingStateLoss();
        if (mEnrollmentNavigationListener != null) {
            mEnrollmentNavigationListener.onEnrollFacePrepared();
        }
    }

    private void removeEnrollFace() {
        // The child is found by container id, so this removes whatever capture fragment
        // startEnrollFace placed there. When none is present, only the container is hidden. The
        // panel is not touched here, and callers decide whether to show it.
        Fragment child = getChildFragmentManager().findFragmentById(R.id.face_container);
        if (child != null) {
            getChildFragmentManager().beginTransaction().remove(child).commitAllowingStateLoss();
        }
        mFaceContainer.setVisibility(View.GONE);
    }

    /**
     * The capture was abandoned: what it handed over is dropped and the panel shows again.
     */
    public void onEnrollFaceCancelled() {
        mFaceTemplates = null;
        mPhotoList = null;
        removeEnrollFace();
        mPanel.setVisibility(View.VISIBLE);
        if (mEnrollmentNavigationListener != null) {
            mEnrollmentNavigationListener.onEnrollFace();
        }
    }

    /**
     * Only forwards to the host. The child stays in the container, and the held templates and
     * photos are kept for the host to read.
     */
    public void onEnrollFaceCompleted() {
        if (mEnrollmentNavigationListener != null) {
            mEnrollmentNavigationListener.onEnrollFaceCompleted();
        }
    }

    public void hidePanel() {
        // The views are null before onCreateView, so this can run before the layout exists. The
        // container check also guards removeEnrollFace, which uses that view.
        if (mPanel != null) {
            mPanel.setVisibility(View.GONE);
        }
        if (mFaceContainer != null) {
            removeEnrollFace();
        }
    }

    public void setFaceTemplates(LiveFaceTemplate[] faceTemplates) {
        mFaceTemplates = faceTemplates;
    }

    /**
     * The raw templates of the captured faces, or null when none was captured.
     */
    public byte[][] getFaceTemplates() {
        if (mFaceTemplates == null || mFaceTemplates.length == 0) {
            return null;
        }
        // One entry per held template, in the same order. A null template stays a null entry, so
        // three templates with the middle one null give {t0, null, t2} and the indexes still line
        // up.
        byte[][] templates = new byte[mFaceTemplates.length][];
        for (int i = 0; i < mFaceTemplates.length; i++) {
            templates[i] = mFaceTemplates[i] != null ? mFaceTemplates[i].getTemplate() : null;
        }
        return templates;
    }

    public void setPhotoList(ArrayList<String> photoList) {
        mPhotoList = photoList;
    }

    /**
     * Returns the held list itself, not a copy. It is null before setPhotoList is called and after
     * a cancel.
     */
    public ArrayList<String> getPhotoList() {
        return mPhotoList;
    }
}
