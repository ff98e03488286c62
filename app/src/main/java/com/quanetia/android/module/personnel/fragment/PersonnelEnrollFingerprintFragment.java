/*
 * Finds its views in onCreateView and exposes update methods that the host calls as enrollment
 * proceeds: progress, prompt text, fingerprint image, selected-finger hint and button panel. Most
 * update methods return early while the views are still null, so calls that arrive before the view
 * exists do nothing. Clicks are not handled here; onClick looks for a host and forwards cancel,
 * retry or OK to it.
 */
package com.quanetia.android.module.personnel.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanetia.android.biometric.recognizer.IFingerprintRecognizer;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollFingerprintActivity;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollFingerprintContract;

/**
 * Enroll page of the fingerprint step: shows the selected finger, the last fingerprint image,
 * the progress and the prompt, and offers cancel, retry and OK. The buttons go to the host, the
 * parent PersonnelFingerprintFragment or a PersonnelEnrollFingerprintActivity.
 */
public class PersonnelEnrollFingerprintFragment extends ZKBioIdFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and null before it; the update methods test one of them to detect
     * that.
     */
    private ImageView mFingerprintView;
    private ProgressBar mProgressBar;
    private TextView mProgressView;
    private TextView mSelectedFingerView;
    private View mButtonPanel;
    private View mCancelButton;
    private View mRetryButton;
    private View mOkButton;

    public static PersonnelEnrollFingerprintFragment newInstance() {
        return new PersonnelEnrollFingerprintFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personnel_fragment_enroll_fingerprint, container, false);
        mFingerprintView = (ImageView) view.findViewById(R.id.iv_fingerprint);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_fingerprint);
        mProgressView = (TextView) view.findViewById(R.id.tv_fingerprint_status);
        mSelectedFingerView = (TextView) view.findViewById(R.id.tv_selected_finger);
        mButtonPanel = view.findViewById(R.id.fingerprint_btn_panel);
        mCancelButton = view.findViewById(R.id.btn_cancel);
        mRetryButton = view.findViewById(R.id.btn_retry);
        mOkButton = view.findViewById(R.id.btn_ok);
        mCancelButton.setOnClickListener(this);
        mRetryButton.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
        // A maximum of 100 makes the bar a percentage, matching the progress values the host
        // passes in.
        mProgressBar.setMax(100);
        mProgressView.setText(R.string.personnel_message_press_fingerprint);
        // State 0 matches neither enrollment state, so retry and OK are hidden along with the
        // panel.
        showOrHideButtonPanel(false, 0);
        return view;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // A parent PersonnelFingerprintFragment takes precedence over the activity; with neither
        // host, the click is ignored.
        Fragment parent = getParentFragment();
        if (parent instanceof PersonnelFingerprintFragment) {
            PersonnelFingerprintFragment host = (PersonnelFingerprintFragment) parent;
            if (id == R.id.btn_cancel) {
                host.cancel();
            } else if (id == R.id.btn_retry) {
                host.retry();
            } else if (id == R.id.btn_ok) {
                host.confirm();
            }
        } else if (getActivity() instanceof PersonnelEnrollFingerprintActivity) {
            PersonnelEnrollFingerprintActivity host = (PersonnelEnrollFingerprintActivity) getActivity();
            if (id == R.id.btn_cancel) {
                host.cancel();
            } else if (id == R.id.btn_retry) {
                host.retry();
            } else if (id == R.id.btn_ok) {
                host.confirm();
            }
        }
    }

    /**
     * While enrolling (state 2) only cancel is offered; once completed (state 3) retry and OK too.
     */
    public void showOrHideButtonPanel(boolean show, int state) {
        // mButtonPanel stands in for the three button views, which onCreateView sets at the same
        // time. show only controls the panel, while the buttons inside follow state, with cancel
        // visible in every state.
        if (mButtonPanel == null) {
            return;
        }
        mButtonPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        mCancelButton.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(state == PersonnelEnrollFingerprintContract.View.STATE_COMPLETE_ENROLLMENT ? View.VISIBLE : View.GONE);
        mOkButton.setVisibility(state == PersonnelEnrollFingerprintContract.View.STATE_COMPLETE_ENROLLMENT ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the page to its starting look: empty bar, press prompt, no image and hidden buttons,
     * ready for the next finger.
     */
    public void resetProgressBar() {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(0);
        mProgressView.setText(R.string.personnel_message_press_fingerprint);
        mFingerprintView.setImageDrawable(null);
        showOrHideButtonPanel(false, 0);
    }

    /**
     * Has no null check, so callers must make sure the view exists; the activity tests isAdded
     * first.
     */
    public void setFingerprintBitmap(Bitmap bitmap) {
        mFingerprintView.setImageBitmap(bitmap);
    }

    public void updateProgressBar(int progress) {
        if (mProgressBar == null) {
            return;
        }
        // A positive value animates the bar from its current position over 300 ms, for example
        // from 40 to 70; zero or less jumps straight to 0 with no animation.
        if (progress > 0) {
            // ofInt drives the bar's setProgress through the "progress" property name.
            ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", mProgressBar.getProgress(), progress);
            animator.setDuration(300);
            animator.start();
        } else {
            mProgressBar.setProgress(0);
        }
    }

    public void updateProgressView(int messageId) {
        if (mProgressView != null) {
            mProgressView.setText(messageId);
        }
    }

    public void updateSelectedFingerHint(int fingerIndex) {
        if (mSelectedFingerView == null) {
            return;
        }
        // Maps the ten finger constants to their hint strings; any other index clears the text and
        // returns before the final setText.
        int fingerHint;
        switch (fingerIndex) {
            case IFingerprintRecognizer.LEFT_LITTLE_FINGER:
                fingerHint = R.string.personnel_left_little_finger_selected;
                break;
            case IFingerprintRecognizer.LEFT_RING_FINGER:
                fingerHint = R.string.personnel_left_ring_finger_selected;
                break;
            case IFingerprintRecognizer.LEFT_MIDDLE_FINGER:
                fingerHint = R.string.personnel_left_middle_finger_selected;
                break;
            case IFingerprintRecognizer.LEFT_INDEX_FINGER:
                fingerHint = R.string.personnel_left_index_finger_selected;
                break;
            case IFingerprintRecognizer.LEFT_THUMB_FINGER:
                fingerHint = R.string.personnel_left_thumb_finger_selected;
                break;
            case IFingerprintRecognizer.RIGHT_THUMB_FINGER:
                fingerHint = R.string.personnel_right_thumb_finger_selected;
                break;
            case IFingerprintRecognizer.RIGHT_INDEX_FINGER:
                fingerHint = R.string.personnel_right_index_finger_selected;
                break;
            case IFingerprintRecognizer.RIGHT_MIDDLE_FINGER:
                fingerHint = R.string.personnel_right_middle_finger_selected;
                break;
            case IFingerprintRecognizer.RIGHT_RING_FINGER:
                fingerHint = R.string.personnel_right_ring_finger_selected;
                break;
            case IFingerprintRecognizer.RIGHT_LITTLE_FINGER:
                fingerHint = R.string.personnel_right_little_finger_selected;
                break;
            default:
                mSelectedFingerView.setText(null);
                return;
        }
        mSelectedFingerView.setText(fingerHint);
    }
}
