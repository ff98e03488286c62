package com.quanetia.android.module.workbench.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.Observable;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.contract.WorkbenchContract;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.model.AuthenticateResult;
import com.quanetia.android.module.workbench.model.QRCodeCTIDInfo;
import com.quanetia.android.module.workbench.model.QRCodeUserInfo;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel;
import com.quanetia.android.module.workbench.model.WorkbenchCtidInfo;
import com.quanetia.android.module.workbench.model.WorkbenchDebugModel;
import com.quanetia.android.module.workbench.model.WorkbenchIdCardModel;
import com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel;
import com.quanetia.android.module.workbench.model.WorkbenchVisitorInfo;
import com.quanetia.android.module.workbench.policy.AuthenticateCallback;
import com.quanetia.android.module.workbench.policy.AuthenticateManager;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateScore;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.provider.WorkbenchDataSource;
import com.quanetia.android.module.workbench.qrcode.QRCodeScanner;
import com.quanetia.android.module.workbench.util.AuthenticateViewUtils;
import com.quanetia.android.module.workbench.util.LightManager;
import com.quanetia.android.module.workbench.util.TimeoutManager;
import com.quanetia.android.module.workbench.view.WorkbenchStateProgressView;
import com.quanetia.android.util.HandlerThreadHelper;
import com.quanetia.android.util.ThreadHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as click listener on the ID card, CTID, visitor and card panels in initialize, and as
 * the QRCodeScanner callback between onReady and onLeave, so a panel tap cancels the round and a
 * scanned code is shown as a barcode.
 */
public class WorkbenchViewModel extends WorkbenchContract.ViewModel implements View.OnClickListener, QRCodeScanner.Callback {
	private static final String TAG = WorkbenchViewModel.class.getSimpleName();
	/**
	 * Codes 0 to 6 are posted by this class itself: 0 ends the event-skip period after a round,
	 * and 1 to 6 mirror the three visibility flags of the authenticate model.
	 */
	private static final int MESSAGE_RECOVERY_EVENT = 0;
	private static final int MESSAGE_SHOW_AUTHENTICATE_VIEW = 1;
	private static final int MESSAGE_HIDE_AUTHENTICATE_VIEW = 2;
	private static final int MESSAGE_SHOW_AUTHENTICATE_IMAGE = 3;
	private static final int MESSAGE_HIDE_AUTHENTICATE_IMAGE = 4;
	private static final int MESSAGE_SHOW_AUTHENTICATE_STATE_VIEW = 5;
	private static final int MESSAGE_HIDE_AUTHENTICATE_STATE_VIEW = 6;
	/**
	 * These two arrive from MotionDetectManager as ResultReceiver result codes; mResultReceiver
	 * posts each code unchanged as the message what, so the values have to match what that manager
	 * sends.
	 */
	private static final int MESSAGE_KEEP_SCREEN_ON = 70100;
	private static final int MESSAGE_KEEP_SCREEN_OFF = 70101;
	/**
	 * isMinor reports true only for computed ages from 1 up to one below this value.
	 */
	private static final int MINORS_AGE = 18;

	/**
	 * How long a finished result stays on screen before the display timer hides it, in
	 * milliseconds; set by configure from a seconds setting.
	 */
	private int mDisplayAuthenticateResultMillis;
	/**
	 * True from the end of a round until the display timer fires or a new round starts. initialize
	 * replaces it with a fresh false instance and cleanup sets it to null, which is why every use
	 * checks for null first.
	 */
	private AtomicBoolean mDisplayingAuthenticateResult;

	/**
	 * Registered in initialize and unregistered in cleanup; null means not registered.
	 */
	private WorkbenchReceiver mReceiver;
	/**
	 * Created once in initialize and set to null in cleanup; mResultReceiver and
	 * onAuthenticateTerminate check it for null because they can run after cleanup.
	 */
	private Handler mHandler;

	/**
	 * One-permit semaphore serializing every call that sets up or changes the state progress bar,
	 * so initStateProgressBar from a credential callback and the progress, state and error updates
	 * never interleave.
	 */
	private Semaphore mLock;

	/**
	 * Admin lookup started by attemptToLogin; kept so a second lookup is not started while one
	 * runs and so cleanup can interrupt it.
	 */
	private Future<?> mCheckAdminTask;

	private WorkbenchAuthenticateModel mAuthenticateViewModel;
	private WorkbenchDebugModel mDebugModel;

	/**
	 * Delay in milliseconds before events are accepted again after a one-to-one round; configure
	 * keeps it positive.
	 */
	private int m1To1VerifyInterval;

	/**
	 * Lifetime in milliseconds of the authenticate timeout armed after each credential read.
	 */
	private int mAuthenticateTimeoutMillis;

	/**
	 * Handles broadcasts about algorithm authorized state, scheduled light alarms and clock
	 * changes; the branches compare distinct action strings, so each intent runs at most one of
	 * them.
	 */
	class WorkbenchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.quanetia.android.biometric.recognizer.action.ALGORITHM_STATE_CHANGED".equalsIgnoreCase(action)) {
				int algorithm = intent.getIntExtra("algorithm_type", -1);
				int version = intent.getIntExtra("algorithm_version", 0);
				// A state extra of 0 means authorized; a missing extra defaults to -1 and is
				// reported as not authorized.
				boolean authorized = (intent.getIntExtra("algorithm_state", -1) == 0);
				mView.updateAlgorithmAuthorizedStateView(algorithm, version, authorized);
			}
			if ("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_ON".equalsIgnoreCase(action)) {
				// The scheduled switch-on is ignored while the screen is not resumed or when the
				// clock is already outside the light time range.
				if (mView.isViewResumed() && LightManager.isTimeInRange(context)) {
					lightOn();
				}
			}
			if ("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_OFF".equalsIgnoreCase(action)) {
				// The switch-off alarm forces the light off only when the current time is outside
				// the range, so an alarm that fires while still inside the range leaves the light
				// on.
				if (!LightManager.isTimeInRange(context)) {
					forceLightOff();
				}
			}
			if (Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(action) || "com.quanetia.android.common.action.TIME_SET".equalsIgnoreCase(action)) {
				// A clock change makes the scheduled light alarms stale, so they are set again
				// from the new time, passing whether the screen is resumed.
				AuthenticateManager.getInstance().updateLightAlarm(context, mView.isViewResumed());
			}
		}
	}

	/**
	 * Receives codes from MotionDetectManager, which gets this receiver in onReady. Built with a
	 * null handler, so ResultReceiver may call it on an arbitrary thread. Removing any queued
	 * message with the same code before sending keeps only the latest request pending; three quick
	 * screen-off codes leave one message in the queue.
	 */
	private ResultReceiver mResultReceiver = new ResultReceiver(null) {
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			if (mHandler != null) {
				mHandler.removeMessages(resultCode);
				mHandler.sendEmptyMessage(resultCode);
			}
		}
	};

	/**
	 * Bridge from AuthenticateManager back to this class, registered through
	 * AuthenticateManager.init in initialize; visibility changes it makes reach the view through
	 * mHandler, and progress-bar updates take mLock.
	 */
	private AuthenticateCallback mAuthenticateCallback = new AuthenticateCallback() {
		@Override
		public void onProgress(Action action, int verifyType, float progress) {
			// Counted as activity before the action checks, so even progress from a missing or
			// cancelled action keeps motion detection informed.
			MotionDetectManager.getInstance().interact();

			if (action == null) {
				return;
			}

			if (action.isCancelled()) {
				return;
			}

			// Ongoing progress resets the shared timer only for verify types that schedule an
			// authenticate timeout.
			if (VerifyType.isAuthenticateTimeoutScheduled(verifyType)) {
				TimeoutManager.getInstance().reset();
			}
		}

		// Returns false when the response is dropped: no action, a cancelled action, no response,
		// a face rejected by drawFaceGraphics, or a missing message or result. Every other case
		// returns true, unknown codes included.
		@Override
		public boolean onResponse(Action action, int verifyType, AuthenticateResponse response) {
			if (action == null) {
				return false;
			}

			if (action.isCancelled()) {
				return false;
			}

			if (response == null) {
				return false;
			}

			switch (response.code) {
				case AuthenticateResponse.CODE_FACE_BOUND:
					// A face box that failed validation is drawn as rejected and the whole
					// response reports false.
					if (!drawFaceGraphics(response)) {
						return false;
					}
					break;
				case AuthenticateResponse.CODE_FACE_SCORE:
				case AuthenticateResponse.CODE_FINGERPRINT_SCORE:
					if (mDebugModel != null && mDebugModel.mDebug.get()) {
						AuthenticateScore score = (AuthenticateScore) response.data;
						if (score != null) {
							// Score indexes wrap modulo 10 onto the ten debug slots: index 13
							// lands in slot 3, while index 20 gives 0 and fills slot 10.
							updateScoreView(score.getIndex() % 10, score.getScore());
						}
					}
					break;
				case AuthenticateResponse.CODE_FINGER_IMAGE:
					// For ID card verification the finger image goes straight into the ID card
					// panel; other types go through drawFingerImage, which may recycle the bitmap.
					if (verifyType == VerifyType.TYPE_IDCARD) {
						mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mFingerprintImage.set((Bitmap) response.data);
					} else {
						drawFingerImage(verifyType, (Bitmap) response.data);
					}
					break;
				case AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE:
					AuthenticateMessage message = (AuthenticateMessage) response.data;
					if (message == null) {
						return false;
					}
					updateAuthenticateMessage(verifyType, message);
					break;
				case AuthenticateResponse.CODE_AUTHENTICATE_RESULT:
					AuthenticateResult authenticateResult = (AuthenticateResult) response.data;
					if (authenticateResult == null) {
						return false;
					}
					updateAuthenticateResult(verifyType, authenticateResult);
					break;
				case AuthenticateResponse.CODE_TOAST_MESSAGE:
					String snackbarMessage = (String) response.data;
					mView.showSnackbarMessage(snackbarMessage);
					break;
				case AuthenticateResponse.CODE_VERIFY_CARD:
					showCardImage(verifyType);
					break;
				case AuthenticateResponse.CODE_WIZARD_MESSAGE:
					String tipMessage = (String) response.data;
					mView.updateWizardMessageView(tipMessage);
					break;
				case AuthenticateResponse.CODE_FINGER_LOGIN:
					drawFingerImage((Bitmap) response.data);
					break;
				case AuthenticateResponse.CODE_FINGER_LOGIN_PROGRESS:
					// Expects an Integer percentage in data and a Boolean show flag in extras;
					// both are unboxed here.
					int percent = (int) response.data;
					boolean show = (boolean) response.extras;
					mView.showPrinerPrintProgress(show, percent);
					break;
				default:
					break;
			}

			return true;
		}

		@Override
		public void onCancelled(int verifyType) {

		}

		// Normal completion passes unexpected as false, so onAuthenticateTerminate may show the
		// state view; onTerminate below passes true and keeps it hidden.
		@Override
		public void onCompleted(int verifyType, AuthenticateStatus status) {
			onAuthenticateCompleted(verifyType, status);
		}

		@Override
		public void onError(Action action, String message) {

		}

		@Override
		public void onTerminate(int verifyType) {
			onAuthenticateTerminate(verifyType, true);
		}

		// Device effects such as lock, door sensor, light, distance detection, Wiegand output and
		// TTS are forwarded to the inherited methods of the same name.
		@Override
		public void openLock() {
			WorkbenchViewModel.this.openLock();
		}

		@Override
		public void closeLock() {
			WorkbenchViewModel.this.closeLock();
		}

		@Override
		public void openDoorSensor() {
			WorkbenchViewModel.this.openDoorSensor();
		}

		@Override
		public void closeDoorSensor() {
			WorkbenchViewModel.this.closeDoorSensor();
		}

		@Override
		public void lightOn() {
			WorkbenchViewModel.this.lightOn();
		}

		@Override
		public void lightOff() {
			WorkbenchViewModel.this.lightOff();
		}

		@Override
		public void forceLightOff() {
			WorkbenchViewModel.this.forceLightOff();
		}

		@Override
		public void enableDistanceDetect() {
			WorkbenchViewModel.this.enableDistanceDetect();
		}

		@Override
		public void disableDistanceDetect() {
			WorkbenchViewModel.this.disableDistanceDetect();
		}

		// Whether a detected face is acceptable is decided by the view's detection area.
		@Override
		public boolean validateFaceRect(Rect face) {
			return mView.isInDetectionArea(face);
		}

		@Override
		public void wiegandOut(String value) {
			WorkbenchViewModel.this.wiegandOut(value);
		}

		@Override
		public void updateStateProgress(int value) {
			// Each progress-bar update holds mLock so it cannot interleave with
			// initStateProgressBar. If the wait is interrupted, the update is skipped and acquired
			// stays false, so no permit is released that was never taken.
			boolean acquired = false;
			try {
				mLock.acquire();
				acquired = true;
				mView.updateStateProgressBarProgress(value);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (acquired) {
					mLock.release();
				}
			}
		}

		@Override
		public void updateStateError(int verifyType, String err) {
			// Failure state and message are set under a single lock hold, so no progress update
			// can land between the two view calls.
			boolean acquired = false;
			try {
				mLock.acquire();
				acquired = true;
				mView.updateStateProgressBarState(verifyType, WorkbenchStateProgressView.STATE_FAILURE);
				mView.updateStateProgressBarMessage(verifyType, err);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (acquired) {
					mLock.release();
				}
			}
		}

		// Step state changes use the same locking as the progress updates above.
		@Override
		public void updateStateProgressState(int verifyType, int state) {
			boolean acquired = false;
			try {
				mLock.acquire();
				acquired = true;
				mView.updateStateProgressBarState(verifyType, state);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (acquired) {
					mLock.release();
				}
			}
		}

		// Readies the ID card panel for a new fingerprint check: verifying flag on, normal
		// background, previous finger image cleared.
		@Override
		public void onPrepareVerifyIdCardFingerprint() {
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mIsFingerprintVerifying.set(Boolean.TRUE);
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mFingerprintBackground.set(R.drawable.workbench_verify_finger_background_normal);
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mFingerprintImage.set(null);
		}

		// identifyCard chooses between the background drawable and the icon variant of the failure
		// art; the success handler below makes the same choice.
		@Override
		public void onVerifyIdCardFingerprintFailed(boolean identifyCard) {
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mFingerprintBackground.set(
					identifyCard ? R.drawable.workbench_verify_finger_background_failed : R.drawable.workbench_ic_verify_finger_failed);
		}

		@Override
		public void onVerifyIdCardFingerprintSucceeded(boolean identifyCard) {
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mFingerprintBackground.set(
					identifyCard ? R.drawable.workbench_verify_finger_background_succeeded : R.drawable.workbench_ic_verify_finger_succeeded);
		}

		// Plain card identification shows a failed-card icon on the result panel. Combined card
		// types report the failure as a step error through this callback's own locked
		// updateStateError.
		@Override
		public void onVerifyCardFailed(int verifyType) {
			if (verifyType == VerifyType.TYPE_CARD) {
				mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mIndicatorRes.set(R.drawable.workbench_ic_verify_card_failed_72dp);
			} else {
				updateStateError(verifyType, getContext().getString(R.string.workbench_verify_card_failed));
			}
		}

		// Shows the rejected face as the result indicator and switches the result panel to face
		// mode.
		@Override
		public void onIdentifyFaceFailed(Bitmap bitmap) {
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mIndicatorBitmap.set(bitmap);
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mCurrentVerifyType.set(VerifyType.TYPE_FACE);
		}

		// Printing shows a progress message; on completion that message is dismissed and replaced
		// by either an error containing extra or a success toast.
		@Override
		public void onPrintPrepared() {
			mView.showProgress(R.string.workbench_print_hint);
		}

		@Override
		public void onPrintCompleted(boolean successful, String extra) {
			mView.dismissToast();
			if (!successful) {
				mView.showErrorMessage(getContext().getString(R.string.workbench_print_receipt_failed, extra));
			} else {
				mView.showToast(R.string.workbench_print_receipt_succeeded);
			}
		}

		// Starts a new round: panel and pending timer are cleared first, then the authenticate
		// timeout is armed. In this order the new timer is not the one that doAuthenticateNext
		// cancels.
		@Override
		public void onFingerprintCaptured() {
			doAuthenticateNext();
			triggerAuthenticateTimeout();
		}

		// Only CTID captures are shown. The bitmap goes to whichever panel is current: visitor, QR
		// code user info, or the CTID panel for any other panel.
		@Override
		public void onFaceCaptured(int type, Bitmap bitmap) {
			if (type == VerifyType.TYPE_CTID) {
				if (mAuthenticateViewModel.mMessagePanelViewModel.mPanel.get() == WorkbenchMessagePanelModel.PANEL_VISITOR) {
					mAuthenticateViewModel.mMessagePanelViewModel.mVisitorViewModel.mFace.set(bitmap);
				} else if (mAuthenticateViewModel.mMessagePanelViewModel.mPanel.get() == WorkbenchMessagePanelModel.PANEL_QRCODE_USER_INFO) {
					mAuthenticateViewModel.mMessagePanelViewModel.mQRCodeUserInfoViewModel.mPortait.set(bitmap);
				} else {
					mAuthenticateViewModel.mMessagePanelViewModel.mCtidViewModel.mFace.set(bitmap);
				}
			}
		}

		// Card reads outside card-combination verification are ignored here and leave the current
		// round untouched.
		@Override
		public void onCardRead(int type, String card) {
			if (VerifyType.isCardCombinationVerification(type)) {
				doAuthenticateNext();
				updateCardView(type, card);
				// Clears the old ID card message, hides the one-to-many image and shows the
				// authenticate view with proceeded false, marking the round as running.
				mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mMessageViewModel.mMessage.set(null);
				mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
				mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
				mAuthenticateViewModel.mAuthenticateProceeded.set(false);
				triggerAuthenticateTimeout();
			}
		}

		// duplicatedFp is derived from a positive fingerprint length, and the metadata is
		// converted with EntityUtils; the rest matches the overload below.
		@Override
		public void onIdCardRead(IdCardMetadata idCardMetadata) {
			doAuthenticateNext();
			updateIdCardView(EntityUtils.asCitizenIdentityCard(idCardMetadata),
					idCardMetadata.getPhotoData(),
					idCardMetadata.getFpLength() > 0);
			mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_IDCARD);
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mMessageViewModel.mMessage.set(null);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
			mAuthenticateViewModel.mAuthenticateProceeded.set(false);
			triggerAuthenticateTimeout();
		}

		@Override
		public void onIdCardRead(CitizenIdentityCard identityCard, byte[] photograph, boolean duplicatedFp) {
			doAuthenticateNext();
			updateIdCardView(identityCard, photograph, duplicatedFp);
			mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_IDCARD);
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mMessageViewModel.mMessage.set(null);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
			mAuthenticateViewModel.mAuthenticateProceeded.set(false);
			triggerAuthenticateTimeout();
		}

		// Same sequence as the ID card reads: start a new round, fill the matching panel, show the
		// authenticate view as running and arm the timeout.
		@Override
		public void onCtidAuthenticated(WorkbenchCtidInfo info) {
			doAuthenticateNext();
			updateCtidView(info);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
			mAuthenticateViewModel.mAuthenticateProceeded.set(false);
			triggerAuthenticateTimeout();
		}

		// flags is handed to updateVisitorView as the verify type that chooses the step
		// descriptions.
		@Override
		public void onVisitorAuthenticated(WorkbenchVisitorInfo info, int flags) {
			doAuthenticateNext();
			updateVisitorView(info, flags);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
			mAuthenticateViewModel.mAuthenticateProceeded.set(false);
			triggerAuthenticateTimeout();
		}

		@Override
		public void onQRCodeUserInfoAuthenticated(QRCodeUserInfo info, int verifyPolicy) {
			doAuthenticateNext();
			updateQRCodeUserInfoView(info, verifyPolicy);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
			mAuthenticateViewModel.mAuthenticateProceeded.set(false);
			triggerAuthenticateTimeout();
		}

		@Override
		public void onQRCodeAuthenticated(QRCodeCTIDInfo info, int verifyPolicy) {
			doAuthenticateNext();
			updateQRCodeView(info, verifyPolicy);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
			mAuthenticateViewModel.mAuthenticateProceeded.set(false);
			triggerAuthenticateTimeout();
		}

		// A user profile is needed for the name. Only card-combination types fill the card panel,
		// with the portrait bitmap loaded from portraitPath.
		@Override
		public void showPersonnelInfo(int verifyType, Personnel personnel, String portraitPath) {
			if (personnel == null || personnel.getUserProfile() == null) {
				return;
			}

			if (VerifyType.isCardCombinationVerification(verifyType)) {
				mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.mFace.set(BitmapHelper.asBitmap(portraitPath));
				mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.mName.set(personnel.getUserProfile().getName());
				mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.mPin.set(personnel.getPin());
				mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_CARD);
			}
		}

		@Override
		public void playTts(String text) {
			WorkbenchViewModel.this.playTts(text);
		}

		@Override
		public void playTts(String text, int flags) {
			WorkbenchViewModel.this.playTts(text, flags);
		}

		// One-to-many modes show the retry text on the result indicator; other modes mark the
		// current step failed with it.
		@Override
		public void onTryAgain(int verifyType) {
			String message = getContext().getString(R.string.workbench_authenticate_message_try_again);
			if (VerifyType.isOneToMany(verifyType)) {
				mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mIndicatorText.set(message);
			} else {
				updateStateError(verifyType, message);
			}
		}
	};

	/**
	 * Relays each flip of the view-visible flag as a handler message, so the view's show or hide
	 * runs on mHandler whichever thread set the flag. The image and state-view callbacks below
	 * work the same way.
	 */
	private Observable.OnPropertyChangedCallback mAuthenticateViewVisibleCallback = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
			if (mAuthenticateViewModel.mAuthenticateViewVisible.get()) {
				mHandler.sendEmptyMessage(MESSAGE_SHOW_AUTHENTICATE_VIEW);
			} else {
				mHandler.sendEmptyMessage(MESSAGE_HIDE_AUTHENTICATE_VIEW);
			}
		}
	};

	private Observable.OnPropertyChangedCallback mAuthenticateImageVisibleCallback = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
			if (mAuthenticateViewModel.mAuthenticateImageVisible.get()) {
				mHandler.sendEmptyMessage(MESSAGE_SHOW_AUTHENTICATE_IMAGE);
			} else {
				mHandler.sendEmptyMessage(MESSAGE_HIDE_AUTHENTICATE_IMAGE);
			}
		}
	};

	private Observable.OnPropertyChangedCallback mAuthenticateStateViewVisibleCallback = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
			if (mAuthenticateViewModel.mAuthenticateStateViewVisible.get()) {
				mHandler.sendEmptyMessage(MESSAGE_SHOW_AUTHENTICATE_STATE_VIEW);
			} else {
				mHandler.sendEmptyMessage(MESSAGE_HIDE_AUTHENTICATE_STATE_VIEW);
			}
		}
	};

	private WorkbenchContract.View mView;

	/**
	 * Only the view and a one-permit semaphore are set here; handler, receiver and models are
	 * created in initialize.
	 */
	public WorkbenchViewModel(WorkbenchDataSource dataSource, WorkbenchContract.View view) {
		this.mLock = new Semaphore(1);
		this.mView = view;
	}

	/**
	 * Events are processed only while the view is resumed, the user is not interacting with it,
	 * and initialize has built the model, which cleanup sets back to null.
	 */
	private boolean checkViewInitialized() {
		if (!mView.isViewResumed()) {
			return false;
		}
		if (mView.isUserInteraction()) {
			return false;
		}
		if (mAuthenticateViewModel == null) {
			return false;
		}
		return true;
	}

	/**
	 * True once a round has ended through termination or timeout; the credential callbacks set it
	 * back to false when a new round starts.
	 */
	private boolean checkAuthenticateProceeded() {
		return mAuthenticateViewModel.mAuthenticateProceeded.get();
	}

	/**
	 * Fingerprint is needed for card combination only when card verification is on and the
	 * configured strategy is card plus fingerprint, or card plus fingerprint plus face.
	 */
	private boolean isCardCombinationVerificationWithFp(Context context) {
		if (!isCardRequired()) {
			return false;
		}
		int strategy = SettingManager.getDefault().getProperty(context,
				"pref_key_card_combination_verification_type", SettingManager.DEFAULT_CARD_COMBINATION_VERIFICATION_TYPE);
		boolean withFingerprint = strategy == VerifyType.TYPE_CARD_FP ||
				strategy == VerifyType.TYPE_CARD_FP_FACE;
		return withFingerprint;
	}

	/**
	 * Reads the first four characters of the birth date as a year and subtracts it from the
	 * current year, ignoring month and day. A birth year twelve below the current one gives 12;
	 * empty or non-numeric input gives 0.
	 */
	private int calculateAge(String birthDate) {
		if (TextUtils.isEmpty(birthDate)) {
			return 0;
		}

		try {
			int val = Integer.parseInt(birthDate.substring(0, 4));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			return calendar.get(Calendar.YEAR) - val;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return 0;
	}

	private boolean isMinor(String birthDate) {
		int age = calculateAge(birthDate);
		// An age of 0 (unknown input or the current year) and negative ages are not minors; 17 is
		// a minor, and 18 is not.
		return age > 0 && age < MINORS_AGE;
	}

	private void updateAuthenticateStateView(int verifyType, AuthenticateStatus status) {
		mView.updateAuthenticateStateView(verifyType, status);
	}

	/**
	 * Receives 0 to 9 from the modulo in onResponse. Both 0 and 10 fill the tenth slot, and any
	 * other value, such as a negative index, changes nothing.
	 */
	public void updateScoreView(int index, int score) {
		if (index == 1) {
			mDebugModel.mScore1.set(String.valueOf(score));
		}
		if (index == 2) {
			mDebugModel.mScore2.set(String.valueOf(score));
		}
		if (index == 3) {
			mDebugModel.mScore3.set(String.valueOf(score));
		}
		if (index == 4) {
			mDebugModel.mScore4.set(String.valueOf(score));
		}
		if (index == 5) {
			mDebugModel.mScore5.set(String.valueOf(score));
		}
		if (index == 6) {
			mDebugModel.mScore6.set(String.valueOf(score));
		}
		if (index == 7) {
			mDebugModel.mScore7.set(String.valueOf(score));
		}
		if (index == 8) {
			mDebugModel.mScore8.set(String.valueOf(score));
		}
		if (index == 9) {
			mDebugModel.mScore9.set(String.valueOf(score));
		}
		if (index == 0 || index == 10) {
			mDebugModel.mScore10.set(String.valueOf(score));
		}
	}

	/**
	 * Shows the state progress bar with the step descriptions from descsResId, holding mLock so it
	 * cannot overlap a progress update from the callback.
	 */
	private void initStateProgressBar(int verifyType, int descsResId) {
		boolean acquired = false;
		try {
			mLock.acquire();
			acquired = true;
			mView.showStateProgressBar(verifyType, descsResId);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (acquired) {
				mLock.release();
			}
		}
	}

	private void initStateProgressBarForIdVerify() {
		// Maps the ID card verification mode to a description array: 1 selects the face list, 2
		// face_fp, 5 face_ctid and 6 idcard_only, while any other mode keeps the fp_face list.
		int mode = AuthenticateManager.getInstance().getIdCardVerificationMode();
		int descsResId = R.array.workbench_id_card_verification_fp_face_descs;
		if (mode == 1) {
			descsResId = R.array.workbench_id_card_verification_face_descs;
		} else if (mode == 2) {
			descsResId = R.array.workbench_id_card_verification_face_fp_descs;
		} else if (mode == 5) {
			descsResId = R.array.workbench_id_card_verification_face_ctid_descs;
		} else if (mode == 6) {
			descsResId = R.array.workbench_id_card_verification_idcard_only_descs;
		}
		initStateProgressBar(VerifyType.TYPE_IDCARD, descsResId);
	}

	private void initStateProgressBarForCardCombinationVerification(int verifyType) {
		// TYPE_CARD_FACE and TYPE_CARD_FP get their own arrays; every other type,
		// TYPE_CARD_FP_FACE included, falls to the fingerprint-plus-face array.
		initStateProgressBar(verifyType,
				verifyType == VerifyType.TYPE_CARD_FACE ?
						R.array.workbench_card_face_verification_descs :
						(verifyType == VerifyType.TYPE_CARD_FP ?
								R.array.workbench_card_fp_verification_descs :
								R.array.workbench_card_fp_face_verification_descs));
	}

	/**
	 * If the same card is already shown, the fields are left as they are, but the finally block
	 * still rebuilds the progress bar and hides the bottom panel, so re-reading a card restarts
	 * the steps.
	 */
	private void updateIdCardView(CitizenIdentityCard identityCard, byte[] photograph, boolean duplicatedFp) {
		WorkbenchIdCardModel idCardViewModel = mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel;
		try {
			if (idCardViewModel.isEqualIdCardInfo(identityCard)) {
				return;
			}
			idCardViewModel.mFingerprintImage.set(null);
			idCardViewModel.mCardType.set(identityCard.getCardType());
			idCardViewModel.mName.set(identityCard.getName());
			idCardViewModel.mAlias.set(identityCard.getAlias());
			idCardViewModel.mGender.set(EntityUtils.asGenderString(identityCard.getGender()));
			idCardViewModel.mNation.set(identityCard.getNationality());
			// Card type 3 also shows certificate number and issue count; type 2 and any other type
			// clear both fields.
			switch (identityCard.getCardType()) {
				case 2:
					idCardViewModel.mBirthDate.set(identityCard.getBirthDate());
					idCardViewModel.mCertificateNumber.set(null);
					idCardViewModel.mNumberOfIssues.set(null);
					break;
				case 3:
					idCardViewModel.mBirthDate.set(identityCard.getBirthDate());
					idCardViewModel.mCertificateNumber.set(identityCard.getCertificateNumber());
					// Issue counts below 10 are zero-padded to two digits: 5 shows as 05, while 12
					// stays 12.
					if (identityCard.getNumberOfIssues() >= 10) {
						idCardViewModel.mNumberOfIssues.set(String.valueOf(identityCard.getNumberOfIssues()));
					} else {
						idCardViewModel.mNumberOfIssues.set("0" + String.valueOf(identityCard.getNumberOfIssues()));
					}
					break;
				default:
					idCardViewModel.mBirthDate.set(identityCard.getBirthDate());
					idCardViewModel.mCertificateNumber.set(null);
					idCardViewModel.mNumberOfIssues.set(null);
					break;
			}
			idCardViewModel.mIdentityNumber.set(identityCard.getIdentityNumber());
			idCardViewModel.mAddress.set(identityCard.getAddress());
			idCardViewModel.mValidityPeriod.set(identityCard.getPeriodOfValidity());
			idCardViewModel.mIsMinor.set(isMinor(identityCard.getBirthDate()));
			idCardViewModel.mAuthority.set(identityCard.getAuthority());
			Bitmap photo = null;
			// A null or empty photo leaves the avatar cleared instead of decoding anything.
			if (photograph != null && photograph.length > 0) {
				photo = IDPhotoHelper.bytes2bitmap(photograph);
			}
			idCardViewModel.mAvatar.set(photo);
			idCardViewModel.mHasFingerprintEnrolled.set(duplicatedFp);

		} finally {
			initStateProgressBarForIdVerify();
			mView.hideBottomPanel();
		}
	}

	private void updateCardView(int verifyType, String card) {
		// Clears the previous person from the card panel; face, name and PIN are filled later by
		// showPersonnelInfo or drawFingerImage.
		mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.mFace.set(null);
		mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.mName.set(null);
		mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.mPin.set(null);
		mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.mCard.set(card);
		mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_CARD);
		initStateProgressBarForCardCombinationVerification(verifyType);
		mView.hideBottomPanel();
	}

	private void updateCtidView(WorkbenchCtidInfo info) {
		// Face stays empty until onFaceCaptured supplies the CTID capture.
		mAuthenticateViewModel.mMessagePanelViewModel.mCtidViewModel.mFace.set(null);
		mAuthenticateViewModel.mMessagePanelViewModel.mCtidViewModel.mName.set(info.getName());
		mAuthenticateViewModel.mMessagePanelViewModel.mCtidViewModel.mIdentityNumber.set(info.getIdentityNumber());
		mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_CTID);
		initStateProgressBar(VerifyType.TYPE_CTID, R.array.workbench_ctid_verification_descs);
		mView.hideBottomPanel();
	}

	private void updateVisitorView(WorkbenchVisitorInfo info, int verifyType) {
		mAuthenticateViewModel.mMessagePanelViewModel.mVisitorViewModel.mFace.set(null);
		mAuthenticateViewModel.mMessagePanelViewModel.mVisitorViewModel.mName.set(info.getVisitorName());
		mAuthenticateViewModel.mMessagePanelViewModel.mVisitorViewModel.mIdentityNumber.set(info.getVisitorIdentityNumber());
		mAuthenticateViewModel.mMessagePanelViewModel.mVisitorViewModel.mPhoneNumber.set(info.getVisitorPhoneNumber());
		mAuthenticateViewModel.mMessagePanelViewModel.mVisitorViewModel.mVisiteeName.set(info.getVisiteeName());
		mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_VISITOR);
		// CTID flows use the CTID step descriptions; other flows reuse the ID card mode mapping.
		if (VerifyType.isCtid(verifyType)) {
			initStateProgressBar(verifyType, R.array.workbench_ctid_verification_descs);
		} else {
			initStateProgressBarForIdVerify();
		}
		mView.hideBottomPanel();
	}

	private void updateQRCodeUserInfoView(QRCodeUserInfo info, int verifyPolicy) {
		mAuthenticateViewModel.mMessagePanelViewModel.mQRCodeUserInfoViewModel.mPortait.set(null);
		mAuthenticateViewModel.mMessagePanelViewModel.mQRCodeUserInfoViewModel.mName.set(info.getName());
		mAuthenticateViewModel.mMessagePanelViewModel.mQRCodeUserInfoViewModel.mIdentityNumber.set(info.getIdentityNumber());
		mAuthenticateViewModel.mMessagePanelViewModel.mQRCodeUserInfoViewModel.mPhoneNumber.set(info.getPhone());
		mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_QRCODE_USER_INFO);
		// verifyPolicy also serves as the verify type for the progress bar.
		initStateProgressBar(verifyPolicy, R.array.workbench_ctid_verification_descs);
		mView.hideBottomPanel();
	}

	private void updateQRCodeView(QRCodeCTIDInfo info, int verifyPolicy) {
		// Only the portrait is cleared, so this panel's text fields keep whatever the last
		// user-info round set.
		mAuthenticateViewModel.mMessagePanelViewModel.mQRCodeUserInfoViewModel.mPortait.set(null);
		mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_QRCODE_USER_INFO);
		initStateProgressBar(verifyPolicy, R.array.workbench_qrcode_verification_descs);
		mView.hideBottomPanel();
	}

	/**
	 * Message type is 1 for success, 3 for FAILED or CA_FAILED, 4 for blacklist and 2 for every
	 * other status. The text is chosen per verify type; unlisted types, and ID card statuses other
	 * than the four handled, leave it null.
	 */
	private AuthenticateMessage createAuthenticateMessage(int verifyType, AuthenticateResult result) {
		int type = 2;
		String message = null;
		AuthenticateStatus status = result.getStatus();
		switch (status) {
			case CA_FAILED:
			case FAILED:
				type = 3;
				break;
			case SUCCEEDED:
				type = 1;
				break;
			case BLACKLIST:
				type = 4;
				break;
			default:
				break;
		}
		switch (verifyType) {
			case VerifyType.TYPE_CARD:
				message = getContext().getString(status == AuthenticateStatus.SUCCEEDED ?
						R.string.workbench_authenticate_message_identify_card_succeeded :
						R.string.workbench_authenticate_message_user_unenrolled);
				break;
			case VerifyType.TYPE_FACE:
				message = getContext().getString(status == AuthenticateStatus.SUCCEEDED ?
						R.string.workbench_authenticate_message_identify_face_succeeded :
						R.string.workbench_authenticate_message_user_unenrolled);
				break;
			case VerifyType.TYPE_IDCARD:
				if (status == AuthenticateStatus.BLACKLIST) {
					message = getContext().getString(R.string.workbench_authenticate_message_blacklist_user);
				} else if (status == AuthenticateStatus.FAILED) {
					message = getContext().getString(R.string.workbench_authenticate_message_identify_failed);
				} else if (status == AuthenticateStatus.SUCCEEDED) {
					message = getContext().getString(R.string.workbench_authenticate_message_identify_succeeded);
				} else if (status == AuthenticateStatus.CA_FAILED) {
					// For CA failures the result's own text wins, with the generic CA message as
					// the fallback when that text is empty.
					String text = result.getText();
					if (TextUtils.isEmpty(text)) {
						message = getContext().getString(R.string.workbench_authenticate_message_ca_failure);
					} else {
						message = text;
					}
				}
				break;
			case VerifyType.TYPE_FP:
				message = getContext().getString(status == AuthenticateStatus.SUCCEEDED ?
						R.string.workbench_authenticate_message_identify_fingerprint_succeeded :
						R.string.workbench_authenticate_message_user_unenrolled);
				break;
			case VerifyType.TYPE_CARD_FACE:
				message = getContext().getString(status == AuthenticateStatus.SUCCEEDED ?
						R.string.workbench_authenticate_message_identify_card_face_succeeded :
						R.string.workbench_authenticate_message_user_unenrolled);
				break;
			default:
				break;
		}

		return new AuthenticateMessage(type, message);
	}

	/**
	 * A null validated flag counts as valid; only an explicit false draws the box as rejected and
	 * returns false.
	 */
	private boolean drawFaceGraphics(AuthenticateResponse response) {
		Rect face = (Rect) response.data;
		Boolean validated = (Boolean) response.extras;
		if (validated != null && !validated) {
			mView.drawFaceGraphic(face, false, 100);
			return false;
		}
		mView.drawFaceGraphic(face, true, 100);
		return true;
	}

	/**
	 * One-to-many shows the finger image as result indicator with UNKNOWN status and hint text,
	 * and card combination puts it in the card panel's face slot. Any other type recycles the
	 * unused bitmap.
	 */
	private void drawFingerImage(int verifyType, Bitmap fingerImage) {
		if (VerifyType.isOneToMany(verifyType)) {
			WorkbenchMessagePanelModel messagePanelModel = mAuthenticateViewModel.mMessagePanelViewModel;
			WorkbenchAuthenticateResultModel resultModel = messagePanelModel.mResultViewModel;
			resultModel.mIndicatorBitmap.set(fingerImage);
			resultModel.mCurrentVerifyType.set(VerifyType.TYPE_FP);
			resultModel.mStatus.set(AuthenticateStatus.UNKNOWN);
			resultModel.mIndicatorText.set(getContext().getString(R.string.workbench_authenticate_identify_hint));
			resultModel.mMessageViewModel.mMessage.set(getContext().getString(R.string.workbench_authenticate_identify_hint));
			resultModel.mMessageViewModel.mType.set(2);
			messagePanelModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_RESULT);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(true);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
		} else if (VerifyType.isCardCombinationVerification(verifyType)) {
			WorkbenchMessagePanelModel messagePanelModel = mAuthenticateViewModel.mMessagePanelViewModel;
			messagePanelModel.mCardViewModel.mFace.set(fingerImage);
			messagePanelModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_CARD);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
		} else {
			if (fingerImage != null && !fingerImage.isRecycled()) {
				fingerImage.recycle();
			}
		}
	}

	private void drawFingerImage(Bitmap fingerImage) {
		mView.showFingerPrint(fingerImage);
	}

	/**
	 * Only plain card identification gets the neutral card icon and hint on the result panel;
	 * other types change nothing.
	 */
	private void showCardImage(int verifyType) {
		if (verifyType == VerifyType.TYPE_CARD) {
			WorkbenchMessagePanelModel messagePanelModel = mAuthenticateViewModel.mMessagePanelViewModel;
			WorkbenchAuthenticateResultModel resultModel = messagePanelModel.mResultViewModel;
			resultModel.mCurrentVerifyType.set(VerifyType.TYPE_CARD);
			resultModel.mIndicatorRes.set(R.drawable.workbench_ic_verify_card_normal_72dp);
			resultModel.mStatus.set(AuthenticateStatus.UNKNOWN);
			resultModel.mMessageViewModel.mMessage.set(getContext().getString(R.string.workbench_authenticate_identify_hint));
			resultModel.mMessageViewModel.mType.set(2);
			messagePanelModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_RESULT);
			mAuthenticateViewModel.mAuthenticateImageVisible.set(true);
			mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
		}
	}

	/**
	 * ID card messages go to the ID card panel and one-to-many messages to the result panel; other
	 * types only force the authenticate view visible.
	 */
	private void updateAuthenticateMessage(int verifyType, AuthenticateMessage message) {
		if (verifyType == VerifyType.TYPE_IDCARD) {
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mMessageViewModel.mType.set(message.getType());
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mMessageViewModel.mMessage.set(message.getText());
			mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_IDCARD);
		} else if (VerifyType.isOneToMany(verifyType)) {
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mMessageViewModel.mType.set(message.getType());
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mMessageViewModel.mMessage.set(message.getText());
			mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_RESULT);
		}
		mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
	}

	private void updateAuthenticateResult(int verifyType, AuthenticateResult result) {
		// A result that arrives while the previous result's display timer is pending cancels that
		// timer, so it cannot hide this new result.
		String tag = TimeoutManager.getInstance().getTag();
		if ("AuthenticateResultTimeout".equalsIgnoreCase(tag)) {
			TimeoutManager.getInstance().setCancelable(true);
			TimeoutManager.getInstance().cancel();
		}

		AuthenticateStatus status = result.getStatus();
		AuthenticateMessage authenticateMessage = createAuthenticateMessage(verifyType, result);
		WorkbenchMessagePanelModel messagePanelModel = mAuthenticateViewModel.mMessagePanelViewModel;

		if (verifyType == VerifyType.TYPE_IDCARD) {
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mMessageViewModel.mType.set(authenticateMessage.getType());
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.mMessageViewModel.mMessage.set(authenticateMessage.getText());
			messagePanelModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_IDCARD);
		} else if (VerifyType.isOneToMany(verifyType)) {
			Personnel personnel = result.getUserInfo();
			String name = personnel != null ? personnel.getUserProfile().getName() : null;
			String pin = personnel != null ? personnel.getPin() : null;
			String photo = personnel != null ? result.getFacePhotoPath() : null;
			// Falls back to a default picture when no readable photo file exists. This includes
			// the case where no personnel matched and photo is null; gender 0 is passed then.
			if (FileUtils.available(photo) <= 0) {
				photo = AuthenticateViewUtils.asDefaultPhotoUrl(
						personnel != null ? personnel.getUserProfile().getGender() : 0,
						AuthenticateViewUtils.ENTITY_PERSON);
			}

			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mStatus.set(status);
			// A failure puts the specific text on the indicator and a generic failure line in the
			// message view; success puts the specific text in the message view.
			if (status != AuthenticateStatus.SUCCEEDED) {
				mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mIndicatorText.set(authenticateMessage.getText());
			}
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mPhotoUrl.set(photo);
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mName.set(name);
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mPin.set(pin);

			if (status == AuthenticateStatus.SUCCEEDED) {
				mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mMessageViewModel.mMessage.set(authenticateMessage.getText());
				// An 80 ms pause on the calling thread after the success message is set, before
				// the view prepares the result display.
				ThreadHelper.sleep(80);
			} else {
				mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mMessageViewModel.mMessage.set(getContext().getString(R.string.workbench_authenticate_message_identify_failed));
			}
			mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mMessageViewModel.mType.set(authenticateMessage.getType());

			messagePanelModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_RESULT);
			mView.prepareToShowAuthenticateResult();
		}

		mView.showSnapshot(result.getCaptureBitmap());

		updateAuthenticateStateView(verifyType, result.getStatus());

		// The result image is shown only for one-to-many, and the state view only for the other
		// modes.
		mAuthenticateViewModel.mAuthenticateImageVisible.set(VerifyType.isOneToMany(verifyType));
		mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
		mAuthenticateViewModel.setStateViewVisible(!VerifyType.isOneToMany(verifyType));
	}

	/**
	 * Ends a round. Events are skipped until MESSAGE_RECOVERY_EVENT arrives, m1To1VerifyInterval
	 * later for one-to-one types (800 ms by default) or 500 ms otherwise. The tagged display timer
	 * then hides the result and clears its fields; updateAuthenticateResult can cancel it through
	 * that tag.
	 */
	private void onAuthenticateTerminate(int verifyType, boolean unexpected) {
		setSkipEvent(true);
		mAuthenticateViewModel.mAuthenticateProceeded.set(true);
		mAuthenticateViewModel.mAuthenticateViewVisible.set(true);
		// The state view appears only for a normal completion outside one-to-many; unexpected
		// termination hides it.
		mAuthenticateViewModel.setStateViewVisible(!unexpected && !VerifyType.isOneToMany(verifyType));

		if (mHandler != null) {
			// Removing first means a repeated termination restarts the delay instead of queuing a
			// second recovery.
			mHandler.removeMessages(MESSAGE_RECOVERY_EVENT);
			mHandler.sendEmptyMessageDelayed(MESSAGE_RECOVERY_EVENT,
					VerifyType.isOneToOne(verifyType) ? m1To1VerifyInterval : 500);
		}

		if (mDisplayingAuthenticateResult != null) {
			mDisplayingAuthenticateResult.set(true);
		}

		TimeoutManager.getInstance().set(
				mDisplayAuthenticateResultMillis, false,
				new TimeoutManager.OnTimeoutListener() {
					@Override
					public void onTimeout() {
						// The timer can fire after the view is destroyed; it then does nothing.
						if (mView == null || mView.isViewDestroyed()) {
							return;
						}

						WorkbenchViewModel.this.hide();

						if (mDebugModel != null && mDebugModel.mDebug.get()) {
							mDebugModel.reset();
						}

						if (mDisplayingAuthenticateResult != null) {
							mDisplayingAuthenticateResult.set(false);
						}

						mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mIndicatorText.set("");
						mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mPhotoUrl.set("");
						mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mName.set("");
						mAuthenticateViewModel.mMessagePanelViewModel.mResultViewModel.mPin.set("");
					}
				},
				"AuthenticateResultTimeout"
		);
	}

	private void onAuthenticateCompleted(int verifyType, AuthenticateStatus status) {
		onAuthenticateTerminate(verifyType, false);
	}

	/**
	 * Aborts the running round: cancels the manager, hides all three views, marks the round
	 * proceeded and brings back the bottom panel. Reached from the authenticate timer, a panel
	 * click and cancelAuthentication.
	 */
	private void onAuthenticateTimeout() {
		if (mView == null || mView.isViewDestroyed()) {
			return;
		}

		AuthenticateManager.getInstance().cancel();

		mAuthenticateViewModel.mAuthenticateViewVisible.set(false);
		mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
		mAuthenticateViewModel.setStateViewVisible(false);

		if (mDebugModel != null && mDebugModel.mDebug.get()) {
			mDebugModel.reset();
		}

		mAuthenticateViewModel.mAuthenticateProceeded.set(true);

		mView.showBottomPanel();
	}

	/**
	 * Arms the untagged authenticate timeout that ends the round through onAuthenticateTimeout
	 * after mAuthenticateTimeoutMillis.
	 */
	private void triggerAuthenticateTimeout() {
		TimeoutManager.getInstance().set(
				mAuthenticateTimeoutMillis,
				new TimeoutManager.OnTimeoutListener() {
					@Override
					public void onTimeout() {
						onAuthenticateTimeout();
					}
				},
				null
		);
	}

	private void resetAuthenticatePanel() {
		mAuthenticateViewModel.setStateViewVisible(false);
		mView.hideSnapshot();
		if (mDebugModel != null && mDebugModel.mDebug.get()) {
			mDebugModel.reset();
		}
	}

	/**
	 * Runs at the start of every credential callback. It clears the state view, snapshot and debug
	 * scores, makes the pending timer cancelable and cancels it (display timer or authenticate
	 * timeout), then clears the displaying flag.
	 */
	private void doAuthenticateNext() {
		resetAuthenticatePanel();
		TimeoutManager.getInstance().setCancelable(true);
		TimeoutManager.getInstance().cancel();
		if (mDisplayingAuthenticateResult != null) {
			mDisplayingAuthenticateResult.set(false);
		}
	}

	@Override
	public Context getContext() {
		return mView.getContext();
	}

	@Override
	public boolean isIdReaderRequired() {
		if (AppConfig.getDefault().isIdReaderFeatureSupported() &&
				SettingManager.getDefault().isIdCardVerificationEnabled(getContext())) {
			return true;
		}
		return false;
	}

	/**
	 * The sensor is also needed with fingerprint identification off, when ID card verification or
	 * card-plus-fingerprint combination is active.
	 */
	@Override
	public boolean isFingerprintSensorRequired() {
		if (AppConfig.getDefault().isFingerSensorFeatureSupported() &&
				(SettingManager.getDefault().isFingerprintIdentificationEnabled(getContext()) ||
						isIdReaderRequired() || isCardCombinationVerificationWithFp(getContext()))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isCameraRequired() {
		return true;
	}

	@Override
	public boolean isCardRequired() {
		if (AppConfig.getDefault().isCardReaderSupported() &&
				SettingManager.getDefault().isCardVerificationEnabled(getContext())) {
			return true;
		}
		return false;
	}

	/**
	 * Printer only when supported and event-log printing is enabled, which defaults to off; the
	 * barcode scanner below defaults to on.
	 */
	@Override
	public boolean isPrinterRequired() {
		return AppConfig.getDefault().isPrinterSupported() && SettingManager.getDefault().getProperty(
				getContext(), "pref_key_print_event_log", false);
	}

	@Override
	public boolean isBarcodeScannerRequired() {
		return SettingManager.getDefault().getProperty(getContext(), "pref_key_barcode_scanner_ENABLED", true);
	}

	/**
	 * The light switches on only when it is off, someone is detected, face verification or
	 * identification is running and the time is in range. Outside the range each event switches it
	 * off. Returns true whenever the view is ready, whether or not the light changed.
	 */
	@Override
	public boolean onDistanceDetectEvent(DistanceDetectEvent event) {
		if (!checkViewInitialized()) {
			return false;
		}

		if (event == null) {
			return false;
		}

		if (isLightOff() && event.getStatus() == DistanceDetectEvent.DETECTED &&
				AuthenticateManager.getInstance().isVerifyOrIdentifyFace() &&
				LightManager.isTimeInRange(mView.getContext())) {
			lightOn();
		} else if (!LightManager.isTimeInRange(mView.getContext())) {
			lightOff();
		}

		return true;
	}

	@Override
	public boolean onFingerprintSensorEvent(FingerprintSensorEvent event) {
		// Every sensor event feeds motion detection before any gating.
		if (event != null) {
			MotionDetectManager.getInstance().evaluateFingerSensorEvent(event);
		}

		if (event == null) {
			return false;
		}

		// While the fingerprint dialog is open, the event goes to login or enrollment even if the
		// workbench is not ready, and then continues to the checks below.
		if (mView.isFingerDialogShow()) {
			if (mView.isVerifyFinger()) {
				AuthenticateManager.getInstance().loginFingerprint(event);
			} else {
				AuthenticateManager.getInstance().enrollFingerPrint(event);
			}
		}

		if (!checkViewInitialized()) {
			return false;
		}

		// During ID card fingerprint verification, the sensor's own match result and score are
		// passed on and the shared timer is reset. Otherwise identification needs an image buffer
		// and an initialized recognizer.
		if (AuthenticateManager.getInstance().isVerifyIdCardFingerprint()) {
			AuthenticateManager.getInstance().authenticateIdCardFingerprint(
					event.getFingerImageBuf(),
					event.getFingerImageWidth(),
					event.getFingerImageHeight(),
					(event.getVerifyResult() == FingerprintSensorEvent.VERIFY_RESULT_SUCCESS),
					event.getScore());
			TimeoutManager.getInstance().reset();
		} else {
			if (event.getFingerImageBuf() == null) {
				return false;
			}

			if (!FingerprintRecognizer.getInstance().isInitialized()) {
				return false;
			}

			AuthenticateManager.getInstance().authenticateFingerprint(
					event.getFingerImageBuf(),
					event.getFingerImageWidth(),
					event.getFingerImageHeight(),
					event.getAcquiredFingerprintTemplate());
		}

		return true;
	}

	@Override
	public boolean onIdReaderEvent(IdReaderEvent event) {
		// Only successful reads count for motion detection.
		if (event != null && event.getType() == IdReaderEvent.EVENT_READ_IDCARD_SUCCESS) {
			MotionDetectManager.getInstance().evaluateIdReaderEvent(event);
		}

		// Continues when the workbench is ready, or when the view itself has asked for ID card
		// data.
		if (!checkViewInitialized() && !mView.isIdReaderRequired()) {
			return false;
		}

		if (event != null && event.getType() == IdReaderEvent.EVENT_READ_IDCARD_SUCCESS) {
			IdCardMetadata metadata = event.getMetadata();
			if (metadata == null) {
				return false;
			}

			// A view request gets the card shown directly instead of starting authentication.
			if (mView.isIdReaderRequired()) {
				mView.showIdCardInfo(metadata);
			} else {
				AuthenticateManager.getInstance().authenticateIdCard(metadata);
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onCardEvent(CardEvent event) {
		if (event == null) {
			return false;
		}

		String cardNo = event.getCard();
		// Empty card numbers are rejected before they count as activity.
		if (TextUtils.isEmpty(cardNo)) {
			return false;
		}

		MotionDetectManager.getInstance().evaluateCardEvent();

		if (!checkViewInitialized()) {
			return false;
		}

		// The manager's answer becomes the handled flag.
		return AuthenticateManager.getInstance().authenticateCard(cardNo);
	}

	@Override
	public boolean onBarcodeEvent(BarcodeEvent event) {
		// Barcodes are shown only when the view asked for a scan, yet any non-empty barcode is
		// reported as handled.
		if (event == null || TextUtils.isEmpty(event.getBarcode())) {
			return false;
		}

		if (mView.isScanBarcodeRequested()) {
			MotionDetectManager.getInstance().evaluateBarcodeEvent();
			mView.showBarcode(event.getBarcode());
		}

		return true;
	}

	@Override
	public boolean onCameraEvent(CameraEvent event) {
		// Frames only feed motion detection while asleep, or while idle without face identification
		boolean drop = MotionDetectManager.getInstance().isAsleep() ||
				(!AuthenticateManager.getInstance().isFaceIdentificationEnabled() &&
				AuthenticateManager.getInstance().isIdle());

		if (drop) {
			MotionDetectManager.getInstance().evaluateImage(event);
			return false;
		}

		if (!checkViewInitialized()) {
			return false;
		}

		if (event == null || event.getNv21ImageBuf() == null) {
			return false;
		}

		// In debug preview mode, frames go to the view instead of face authentication.
		if (isDebugPreviewFrame()) {
			mView.previewFrame(event.getNv21ImageBuf(), event.getWidth(), event.getHeight());
		} else {
			AuthenticateManager.getInstance().authenticateFace(event.getNv21ImageBuf(), event.getWidth(), event.getHeight());
		}

		return true;
	}

	@Override
	public boolean onErrorEvent(ErrorEvent event) {
		// Logs every error event and always returns true; code 0 while resumed shows the
		// open-camera-failed dialog.
		Log.e(TAG, event + "");
		if (event == null) {
			return true;
		}

		if (event.getCode() == 0 && mView.isViewResumed()) {
			mView.showOpenCameraFailedDialog();
		}

		return true;
	}

	/**
	 * Repeat calls reuse the existing receiver, handler, model and debug model, but always replace
	 * the displaying flag and call AuthenticateManager.init again.
	 */
	@Override
	public void initialize() {
		if (mReceiver == null) {
			mReceiver = new WorkbenchReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.quanetia.android.biometric.recognizer.action.ALGORITHM_STATE_CHANGED");
			filter.addAction("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_ON");
			filter.addAction("com.quanetia.android.app.bioid.module.workbench.action.ALRAM_LIGHT_OFF");
			filter.addAction("com.quanetia.android.common.action.TIME_SET");
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			getContext().registerReceiver(mReceiver, filter);
		}

		if (mHandler == null) {
			// The handler comes from HandlerThreadHelper; cleanup quits its looper.
			mHandler = HandlerThreadHelper.createHandler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
						case MESSAGE_RECOVERY_EVENT:
							// Delayed recovery posted by onAuthenticateTerminate; event processing
							// resumes.
							WorkbenchViewModel.this.setSkipEvent(false);
							break;
						case MESSAGE_SHOW_AUTHENTICATE_VIEW:
							mView.showAuthenticateView();
							break;
						case MESSAGE_HIDE_AUTHENTICATE_VIEW:
							mView.hideAuthenticateView();
							break;
						case MESSAGE_SHOW_AUTHENTICATE_IMAGE:
							mView.showAuthenticateImage();
							break;
						case MESSAGE_HIDE_AUTHENTICATE_IMAGE:
							mView.hideAuthenticateImage();
							break;
						case MESSAGE_SHOW_AUTHENTICATE_STATE_VIEW:
							mView.showAuthenticateStateView();
							break;
						case MESSAGE_HIDE_AUTHENTICATE_STATE_VIEW:
							mView.hideAuthenticateStateView();
							break;
						case MESSAGE_KEEP_SCREEN_ON:
							if (mView != null) {
								// Screen codes from MotionDetectManager: the ON code returns
								// brightness to the system setting, and the OFF code overrides it
								// to off.
								mView.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
							}
							break;
						case MESSAGE_KEEP_SCREEN_OFF:
							if (mView != null) {
								mView.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF);
							}
							break;
						default:
							break;
					}
					return true;
				}
			});
		}

		mDisplayingAuthenticateResult = new AtomicBoolean(false);

		// Visibility callbacks are attached right after the model is built, so every later flag
		// change reaches the handler. The four panels report clicks back here, which cancels the
		// round.
		if (mAuthenticateViewModel == null) {
			mAuthenticateViewModel = new WorkbenchAuthenticateModel();
			mAuthenticateViewModel.mAuthenticateViewVisible.addOnPropertyChangedCallback(mAuthenticateViewVisibleCallback);
			mAuthenticateViewModel.mAuthenticateImageVisible.addOnPropertyChangedCallback(mAuthenticateImageVisibleCallback);
			mAuthenticateViewModel.mAuthenticateStateViewVisible.addOnPropertyChangedCallback(mAuthenticateStateViewVisibleCallback);
			mAuthenticateViewModel.mMessagePanelViewModel.mIdCardViewModel.setOnClickListener(WorkbenchViewModel.this);
			mAuthenticateViewModel.mMessagePanelViewModel.mCtidViewModel.setOnClickListener(WorkbenchViewModel.this);
			mAuthenticateViewModel.mMessagePanelViewModel.mVisitorViewModel.setOnClickListener(WorkbenchViewModel.this);
			mAuthenticateViewModel.mMessagePanelViewModel.mCardViewModel.setOnClickListener(WorkbenchViewModel.this);
		}

		if (mDebugModel == null) {
			mDebugModel = new WorkbenchDebugModel();
			mView.setDebugModel(mDebugModel);
		}

		// Manager init comes last, after the model exists, because its callbacks write into the
		// model.
		AuthenticateManager.getInstance().init(getContext(), mAuthenticateCallback);
	}

	/**
	 * Resets the model, the debug scores (only in debug mode) and the displaying flag; pending
	 * timers and the manager are left running.
	 */
	@Override
	public void reset() {
		if (mAuthenticateViewModel != null) {
			mAuthenticateViewModel.reset();
		}

		if (mDebugModel != null && mDebugModel.mDebug.get()) {
			mDebugModel.reset();
		}

		if (mDisplayingAuthenticateResult != null) {
			mDisplayingAuthenticateResult.set(false);
		}
	}

	/**
	 * Interrupts a running admin lookup, unregisters the receiver, quits the handler looper,
	 * cancels the timer, destroys the manager, and detaches the visibility callbacks before
	 * cleaning the models. initialize has to run again before reuse.
	 */
	@Override
	public void cleanup() {
		if (mCheckAdminTask != null && !mCheckAdminTask.isDone()) {
			mCheckAdminTask.cancel(true);
		}

		mCheckAdminTask = null;

		if (mReceiver != null) {
			getContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (mHandler != null) {
			mHandler.getLooper().quitSafely();
			mHandler = null;
		}

		mDisplayingAuthenticateResult = null;

		TimeoutManager.getInstance().setCancelable(true);
		TimeoutManager.getInstance().cancel();

		AuthenticateManager.getInstance().destroy();

		if (mAuthenticateViewModel != null) {
			mAuthenticateViewModel.mAuthenticateViewVisible.removeOnPropertyChangedCallback(mAuthenticateViewVisibleCallback);
			mAuthenticateViewModel.mAuthenticateImageVisible.removeOnPropertyChangedCallback(mAuthenticateImageVisibleCallback);
			mAuthenticateViewModel.mAuthenticateStateViewVisible.removeOnPropertyChangedCallback(mAuthenticateStateViewVisibleCallback);
			mAuthenticateViewModel.cleanup();
			mAuthenticateViewModel = null;
		}

		if (mDebugModel != null) {
			mDebugModel.cleanup();
			mDebugModel = null;
		}
	}

	/**
	 * Hides the snapshot, then resets models and flags.
	 */
	@Override
	public void recoveryState() {
		mView.hideSnapshot();
		reset();
	}

	/**
	 * Stops the pending timer and the manager's round without touching the panels.
	 */
	@Override
	public void cancel() {
		TimeoutManager.getInstance().setCancelable(true);
		TimeoutManager.getInstance().cancel();

		AuthenticateManager.getInstance().cancel();
	}

	/**
	 * Settings are in seconds and are converted to milliseconds by multiplying by 1000 and
	 * truncating. The defaults give a 1000 ms result display, a 20000 ms authenticate timeout and
	 * an 800 ms interval.
	 */
	@Override
	public void configure() {
		mDisplayAuthenticateResultMillis = (int) (SettingManager.getDefault().getProperty(
				getContext(),
				"pref_key_display_authenticate_result_timeout",
				1.0F) * 1000);

		mAuthenticateTimeoutMillis = (int) (SettingManager.getDefault().getProperty(
				getContext(),
				"pref_key_idcard_verification_timeout",
				20.0F
		) * 1000);

		m1To1VerifyInterval = (int) (SettingManager.getDefault().getProperty(
				getContext(),
				"pref_key_idcard_verification_interval",
				0.8F) * 1000);
		// A zero or negative interval, for example 0.0005 s truncating to 0, falls back to 800 ms.
		if (m1To1VerifyInterval <= 0) {
			m1To1VerifyInterval = 800;
		}

		AuthenticateManager.getInstance().updateConfig(getContext());

		// Debug mode is reread on every configure, and the score slots are cleared.
		if (mDebugModel != null) {
			mDebugModel.mDebug.set(SettingManager.getDefault().getProperty(getContext(),
					"pref_key_debug_mode", false));
			mDebugModel.reset();
		}
	}

	/**
	 * Returns the screen to idle: both views and the state view hidden, panel none, snapshot gone,
	 * bottom panel back.
	 */
	@Override
	public void hide() {
		mAuthenticateViewModel.mAuthenticateViewVisible.set(false);
		mAuthenticateViewModel.mAuthenticateImageVisible.set(false);
		mAuthenticateViewModel.mMessagePanelViewModel.mPanel.set(WorkbenchMessagePanelModel.PANEL_NONE);
		mAuthenticateViewModel.setStateViewVisible(false);
		mView.hideSnapshot();
		mView.showBottomPanel();
	}

	/**
	 * Configuration is applied before motion detection resumes with mResultReceiver.
	 */
	@Override
	public void onReady() {
		mView.updateAlgorithmAuthorizedStateView(1, 0, true);
		configure();
		MotionDetectManager.getInstance().resume(mResultReceiver, false);
		// Inside the configured light time range, switch the light on and raise the screen brightness
		if (LightManager.isTimeInRange(getContext())) {
			// Here the light is switched on only when face identification is off; with it on,
			// onDistanceDetectEvent switches it on once someone is near during a face session.
			if (!AuthenticateManager.getInstance().isFaceIdentificationEnabled()) {
				lightOn();
			}
			mView.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
		}
		QRCodeScanner.getInstance().setCallback(this);
	}

	/**
	 * Undoes onReady: pauses motion detection, detaches the QR callback and returns brightness to
	 * the system setting.
	 */
	@Override
	public void onLeave() {
		MotionDetectManager.getInstance().pause();
		QRCodeScanner.getInstance().setCallback(null);
		mView.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	@Override
	public void onUserInteraction() {
		MotionDetectManager.getInstance().interact();
	}

	/**
	 * Aborts only when the authenticate view is visible, so calling it while idle does nothing.
	 */
	@Override
	public void cancelAuthentication() {
		if (mAuthenticateViewModel != null) {
			if (mAuthenticateViewModel.mAuthenticateViewVisible.get()) {
				onAuthenticateTimeout();
			}
		}
	}

	/**
	 * Starts an admin lookup on a fresh single-thread executor unless one is still running;
	 * shutdown after submit lets that thread end once the task finishes. The DAO answer picks the
	 * admin panel or the enroll-admin dialog, and the view is called from the worker thread.
	 */
	@Override
	public void attemptToLogin() {
		if (mCheckAdminTask == null || mCheckAdminTask.isDone()) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			mCheckAdminTask = executor.submit(new Runnable() {
				@Override
				public void run() {
					OperatorDao adminDao = new OperatorDao(getContext());
					if (adminDao.isAdminSignUp()) {
						mView.showAdminPanel(true);
					} else {
						mView.showEnrollAdminDialog();
					}
				}
			});

			executor.shutdown();
		}

	}

	@Override
	public WorkbenchAuthenticateModel getViewModel() {
		return mAuthenticateViewModel;
	}

	/**
	 * Same as a panel click: the round is cancelled.
	 */
	@Override
	public void callOnClick() {
		onClick(null);
	}

	/**
	 * The verify methods wrap their inputs in model objects and hand them to the manager; results
	 * come back through mAuthenticateCallback.
	 */
	@Override
	public void verifyVisitorByIdCard(IdCardMetadata idCardMetadata, String name, String identityNumber, String phone, String visiteeName, String cacheFilePath) {
		AuthenticateManager.getInstance().authenticateVisitorByIdCard(
				WorkbenchVisitorInfo.create(name, identityNumber, phone, visiteeName, cacheFilePath),
				idCardMetadata);
	}

	@Override
	public void verifyVisitorByCtid(String name, String identityNumber, String phone, String visiteeName, String cacheFilePath) {
		AuthenticateManager.getInstance().authenticateVisitorByCtid(
				WorkbenchVisitorInfo.create(name, identityNumber, phone, visiteeName, cacheFilePath)
		);
	}

	@Override
	public void verifyByCtid(String name, String identityNumber) {
		AuthenticateManager.getInstance().authenticateByCtid(name, identityNumber);
	}

	@Override
	public void verifyQRCodeUserInfoByCtid(String name, String identityNumber, String phone, String photoFilePath) {
		AuthenticateManager.getInstance().authenticateQRCodeUserInfoByCtid(
				QRCodeUserInfo.create(name, identityNumber, phone, photoFilePath)
		);
	}

	@Override
	public void verifyQRCodeByCtid(String content, String identityNumber) {
		AuthenticateManager.getInstance().authenticateQRCodeByCtid(
				QRCodeCTIDInfo.create(content, identityNumber)
		);
	}

	/**
	 * Unlike onBarcodeEvent, no scan request from the view is required; empty content is ignored.
	 */
	@Override
	public void onBarcodeRead(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		MotionDetectManager.getInstance().evaluateBarcodeEvent();
		mView.showBarcode(content);
	}

	/**
	 * v is not used, which lets callOnClick pass null.
	 */
	@Override
	public void onClick(View v) {
		Log.i(TAG, "Cancel authentication");
		onAuthenticateTimeout();
	}

	/**
	 * QR scanner results take the barcode path.
	 */
	@Override
	public void onQRCodeScanned(String result) {
		onBarcodeRead(result);
	}
}
