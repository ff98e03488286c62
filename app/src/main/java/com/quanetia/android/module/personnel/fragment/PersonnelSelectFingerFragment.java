/*
 * Shows ten finger images for choosing which finger to enroll, and keeps each image's selected
 * state in step with a Callback host that owns the enrolled templates and the current selection.
 * The host is taken in onAttach and dropped in onDetach. resetFingerView draws the starting state
 * from the host once the view exists. A tap maps the view id to a finger index and checks sensor
 * support. It then either opens an edit dialog for a selected, enrolled finger or toggles the
 * image and reports select, unselect or enroll back to the host.
 */
package com.quanetia.android.module.personnel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.biometric.recognizer.IFingerprintRecognizer;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.device.fpsensor.FingerprintSensorManager;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollFingerprintActivity;

import java.util.List;

/**
 * 注册指纹
 */
public class PersonnelSelectFingerFragment extends ZKBioIdFragment {

    /**
     * Implemented by the host. The fragment keeps no selection or template state of its own, so
     * what is enrolled or last selected is always read back through these methods. An index of -1
     * passed to onFingerSelect means no finger is selected.
     */
    public interface Callback {

        void onFingerEnroll(int index);
        void onFingerSelect(int index);
        void onFingerUnselect(int index);
        /**
         * onClick treats -1 as "no previous selection"; resetFingerView passes the value straight
         * to updateFingerView, where -1 matches no case.
         */
        int getLastSelectedFinger();
        boolean hasFingerEnrolled(int index);
        List<FingerprintTemplate> getEnrolledTemplates();

    }

    @BindView(R.id.iv_right_little_finger)
    ImageView mRightLittleFinger;
    @BindView(R.id.iv_right_ring_finger)
    ImageView mRightRingFinger;
    @BindView(R.id.iv_right_middle_finger)
    ImageView mRightMiddleFinger;
    @BindView(R.id.iv_right_index_finger)
    ImageView mRightIndexFinger;
    @BindView(R.id.iv_right_thumb_finger)
    ImageView mRightThumbFinger;
    @BindView(R.id.iv_left_thumb_finger)
    ImageView mLeftThumbFinger;
    @BindView(R.id.iv_left_index_finger)
    ImageView mLeftIndexFinger;
    @BindView(R.id.iv_left_middle_finger)
    ImageView mLeftMiddleFinger;
    @BindView(R.id.iv_left_ring_finger)
    ImageView mLeftRingFinger;
    @BindView(R.id.iv_left_little_finger)
    ImageView mLeftLittleFinger;
    @BindView(R.id.tv_selected_fingerprint)
    TextView mSelectedFingerHint;
    @BindView(R.id.tv_support_tips)
    TextView mSupportTips;

    /**
     * Set in onAttach and cleared in onDetach, so every method that uses it must run only while
     * the fragment is attached.
     */
    private Callback mCallback;

    public static PersonnelSelectFingerFragment newInstance() {
        return new PersonnelSelectFingerFragment();
    }

    /**
     * Maps a finger image's view id to its IFingerprintRecognizer index constant; any other id
     * gives -1.
     */
    private int getFingerIndexByViewId(int viewId) {

        if (viewId == R.id.iv_right_little_finger) {
            return IFingerprintRecognizer.RIGHT_LITTLE_FINGER;
        }

        if (viewId == R.id.iv_right_ring_finger) {
            return IFingerprintRecognizer.RIGHT_RING_FINGER;
        }

        if (viewId == R.id.iv_right_middle_finger) {
            return IFingerprintRecognizer.RIGHT_MIDDLE_FINGER;
        }

        if (viewId == R.id.iv_right_index_finger) {
            return IFingerprintRecognizer.RIGHT_INDEX_FINGER;
        }

        if (viewId == R.id.iv_right_thumb_finger) {
            return IFingerprintRecognizer.RIGHT_THUMB_FINGER;
        }

        if (viewId == R.id.iv_left_thumb_finger) {
            return IFingerprintRecognizer.LEFT_THUMB_FINGER;
        }

        if (viewId == R.id.iv_left_index_finger) {
            return IFingerprintRecognizer.LEFT_INDEX_FINGER;
        }

        if (viewId == R.id.iv_left_middle_finger) {
            return IFingerprintRecognizer.LEFT_MIDDLE_FINGER;
        }

        if (viewId == R.id.iv_left_ring_finger) {
            return IFingerprintRecognizer.LEFT_RING_FINGER;
        }

        if (viewId == R.id.iv_left_little_finger) {
            return IFingerprintRecognizer.LEFT_LITTLE_FINGER;
        }

        return -1;
    }

    /**
     * Sets the hint to the string resource that names the chosen finger.
     */
    private void updateSelectedFingerHint(int fingerIndex) {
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
                fingerHint = -1;
                break;
        }
        mSelectedFingerHint.setText(fingerHint);
    }

    /**
     * Changes the selected state of only the image for fingerIndex; an index that matches no case,
     * such as -1, changes nothing.
     */
    private void updateFingerView(int fingerIndex, boolean selected) {
        switch (fingerIndex) {
            case IFingerprintRecognizer.LEFT_LITTLE_FINGER:
                mLeftLittleFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.LEFT_RING_FINGER:
                mLeftRingFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.LEFT_MIDDLE_FINGER:
                mLeftMiddleFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.LEFT_INDEX_FINGER:
                mLeftIndexFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.LEFT_THUMB_FINGER:
                mLeftThumbFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.RIGHT_THUMB_FINGER:
                mRightThumbFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.RIGHT_INDEX_FINGER:
                mRightIndexFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.RIGHT_MIDDLE_FINGER:
                mRightMiddleFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.RIGHT_RING_FINGER:
                mRightRingFinger.setSelected(selected);
                break;
            case IFingerprintRecognizer.RIGHT_LITTLE_FINGER:
                mRightLittleFinger.setSelected(selected);
                break;
        }
    }

    /**
     * Offered when a selected, already enrolled finger is tapped again, with Delete, Update and
     * Cancel buttons; Cancel has a null listener, so it touches neither the image nor the host.
     */
    private void confirmEditFingerprint(final View view, final int fingerIndex) {
        new ZKAlertDialog(getContext())
                .Builder()
                .setTitle(R.string.edit)
                .setMessage(R.string.personnel_message_edit_fingerprint)
                .setPositiveButton(R.string.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete goes ahead only when isDeletable is true; otherwise the image and
                        // the host's state stay as they were.
                        if (!isDeletable()) {
                            showNoPermission();
                            return;
                        }

                        // Clears the image, tells the host nothing is selected, then unselects
                        // this finger, and blanks the hint.
                        view.setSelected(false);
                        mCallback.onFingerSelect(-1);
                        mCallback.onFingerUnselect(fingerIndex);
                        resetSelectedFingerHint();
                    }
                })
                .setNeutralButton(R.string.update, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Update keeps the finger marked, makes it the current selection, shows
                        // its hint and asks the host to enroll it again.
                        view.setSelected(true);

                        mCallback.onFingerSelect(fingerIndex);
                        updateSelectedFingerHint(fingerIndex);
                        mCallback.onFingerEnroll(fingerIndex);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is the enroll activity itself when the fragment sits there, else the parent
        // fragment; whichever it is must implement Callback or the cast throws ClassCastException.
        if (getActivity() instanceof PersonnelEnrollFingerprintActivity) {
            mCallback = (Callback) getActivity();
        } else {
            mCallback = (Callback) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.personnel_fragment_select_finger, container, false);
        // Fills the @BindView fields and wires the click handler; this must happen before
        // onViewCreated runs resetFingerView, which reads those fields.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Redraws all images from the host's templates each time the view is created.
        resetFingerView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the fragment does not keep a reference to its host after detaching.
        mCallback = null;
    }

    /**
     * Handles a tap on any of the ten images. Example: the left index image is unselected and the
     * host's last selection is a right thumb that was never enrolled. The tap selects left index
     * and clears the right thumb image. The host then gets onFingerSelect and onFingerEnroll for
     * left index, and the hint names it.
     */
    @OnClick({
            R.id.iv_right_little_finger,
            R.id.iv_right_ring_finger,
            R.id.iv_right_middle_finger,
            R.id.iv_right_index_finger,
            R.id.iv_right_thumb_finger,
            R.id.iv_left_thumb_finger,
            R.id.iv_left_index_finger,
            R.id.iv_left_middle_finger,
            R.id.iv_left_ring_finger,
            R.id.iv_left_little_finger
    })
    public void onClick(final View v) {
        int fingerIndex = getFingerIndexByViewId(v.getId());

        // Without ten-finger sensor support nothing changes; only an error toast is shown.
        if (!FingerprintSensorManager.getInstance().isFinger10Supported()) {
            ToastUtils.showError(getContext(), R.string.zkbioid_not_support_fingerprint_register);
            return;
        }

        // A selected image whose finger is already enrolled is not toggled; the edit dialog
        // decides what happens instead.
        if (v.isSelected() && mCallback.hasFingerEnrolled(fingerIndex)) {
            confirmEditFingerprint(v, fingerIndex);
            return;
        }

        // The toggle comes first, so the branches below test the new state.
        v.setSelected(!v.isSelected());

        // Deselecting a finger that has no enrollment reports no selection and clears the hint.
        // Unlike the dialog's Delete path, onFingerUnselect is not called.
        if (!v.isSelected()) {
            mCallback.onFingerSelect(-1);
            resetSelectedFingerHint();
        } else {
            int lastSelectedFinger = mCallback.getLastSelectedFinger();

            // The previous choice is cleared on screen only if it is a different finger that was
            // never enrolled, so enrolled fingers stay marked while another one is chosen.
            if (lastSelectedFinger != -1 && lastSelectedFinger != fingerIndex) {
                if (!mCallback.hasFingerEnrolled(lastSelectedFinger)) {
                    updateFingerView(lastSelectedFinger, false);
                }
            }
            // The selection is recorded and the hint shown before enrollment is requested for this
            // finger.
            mCallback.onFingerSelect(fingerIndex);
            updateSelectedFingerHint(fingerIndex);
            mCallback.onFingerEnroll(fingerIndex);
        }
    }

    /**
     * Empties the hint; also called from the dialog's Delete path and at the end of
     * resetFingerView.
     */
    public void resetSelectedFingerHint() {
        mSelectedFingerHint.setText(null);
    }

    /**
     * Rebuilds the images from host state. It shows the support tip only when ten-finger
     * enrollment is unsupported, clears the last selected finger's image, then marks each
     * template's finger. With a null or empty template list it returns early and leaves the hint
     * unchanged.
     */
    public void resetFingerView() {
        mSupportTips.setVisibility(FingerprintSensorManager.getInstance().isFinger10Supported() ? View.GONE : View.VISIBLE);
        /**
         * 重置指纹选择状态
         */
        updateFingerView(mCallback.getLastSelectedFinger(), false);
        /**
         * 刷新指纹的选择状态
         */
        List<FingerprintTemplate> fingerprintTemplates = mCallback.getEnrolledTemplates();

        if (fingerprintTemplates == null || fingerprintTemplates.isEmpty()) {
            return;
        }

        for (FingerprintTemplate fingerprintTemplate : fingerprintTemplates) {
            /**
             * 对选中情况的显示：新创建；底库指纹无删除标志；非底库指纹有编辑标志；
             */
            boolean shouldSelected = fingerprintTemplate.isCreated() ||
                    (fingerprintTemplate.isPersisted() && !fingerprintTemplate.isDeleted() || (!fingerprintTemplate.isPersisted() && fingerprintTemplate.isEdited()));
            // A template marks its finger when it is newly created, when it is persisted and not
            // deleted, or when it is unpersisted but edited. A persisted template flagged deleted
            // clears its image. isCreated is tested first, so a created template stays marked even
            // if it is flagged deleted.
            updateFingerView(fingerprintTemplate.getIndex(), shouldSelected);
        }

        // Reached only when at least one template was applied; the early return above skips it.
        resetSelectedFingerHint();
    }

}
