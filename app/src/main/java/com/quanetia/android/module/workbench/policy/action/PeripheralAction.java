/*
 * Carries out one hardware step of an authentication chain, chosen by the Operation given at
 * construction. execute switches on that operation. For each operation it calls the matching
 * method on the cache's callback when one is set, or else broadcasts an intent with a fixed action
 * string. Turning the light on depends on the light time window or a face verification type.
 * Opening the door depends on a SUCCEEDED status and the access control mode. The level reported
 * to the chain comes from the constructor.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.util.LightManager;

/**
 * Runs one hardware operation. Each operation uses the callback when one is set, and otherwise
 * sends the matching broadcast intent.
 */
public class PeripheralAction extends Action {

    /**
     * Fixed for the life of the action. A null operation makes the switch in execute throw, since
     * switching on a null enum throws NullPointerException in Java.
     */
    private Operation mOperation;
    /**
     * Stays NONCOERCIVE when only an operation is given.
     */
    private Level mLevel = Level.NONCOERCIVE;

    /**
     * Lets the chain see a level other than NONCOERCIVE. getLevel returns it unchanged.
     */
    public PeripheralAction(Level level, Operation operation) {
        mLevel = level;
        mOperation = operation;
    }

    public PeripheralAction(Operation operation) {
        mOperation = operation;
    }

    /**
     * The null cache check comes first because every case reads the callback or the source from
     * the cache.
     */
    @Override
    public State execute(Context context, AuthenticateCache authenticateCache) throws Exception {
        if (authenticateCache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }
        // Each case chooses between callback and broadcast on its own. A cache with a callback
        // never also broadcasts, and one without a callback never calls it for that step.
        switch (mOperation) {
            case LIGHT_ON: {
                // The light comes on only inside the configured time window or for a face
                // verification type. LIGHT_OFF below is unconditional.
                if (LightManager.isTimeInRange(authenticateCache.mSource.getLightStartTime(), authenticateCache.mSource.getLightEndTime())
                        || VerifyType.isFaceVerification(authenticateCache.mVerifyType)) {
                    // With no callback, the request leaves this class as a broadcast, and whatever
                    // receives the intent does the work.
                    if (authenticateCache.mCallback == null) {
                        context.sendBroadcast(new Intent("com.quanetia.android.core.action.LIGHT_ON"));
                    } else {
                        authenticateCache.mCallback.lightOn();
                    }
                }
            }
            break;
            case LIGHT_OFF: {
                if (authenticateCache.mCallback == null) {
                    context.sendBroadcast(new Intent("com.quanetia.android.core.action.LIGHT_OFF"));
                } else {
                    authenticateCache.mCallback.lightOff();
                }
            }
            break;
            case OPEN_DOOR: {
                // The door opens only after a SUCCEEDED status. Otherwise nothing happens, but the
                // action still returns SUCCEEDED.
                if (authenticateCache.getStatus() == AuthenticateStatus.SUCCEEDED) {
                    // Three paths follow: Wiegand output, door sensor, and lock. Any mode other
                    // than the Wiegand-out and door-sensor constants opens the lock.
                    int accessControlMode = authenticateCache.mSource.getAccessControlMode();
                    // Mode 100 sends Wiegand data instead of opening a lock. Data type 0 sends the
                    // PIN and type 1 the card number. Any other type, or an empty value, sends
                    // nothing.
                    if (accessControlMode == SettingManager.ACCESS_CONTROL_MODE_WIEGAND_OUT) {
                        // Without person info nothing is sent, even though the status is SUCCEEDED
                        // and the action still returns SUCCEEDED.
                        if (authenticateCache.getPersonInfo() != null) {
                            int wiegandOutDataType = authenticateCache.mSource.getWiegandOutDataType();
                            String cardnum = null;
                            if (wiegandOutDataType == SettingManager.WIEGAND_OUT_DATA_TYPE_USER_PIN) {
                                cardnum = authenticateCache.getPersonInfo().getPin();
                            } else if (wiegandOutDataType == SettingManager.WIEGAND_OUT_DATA_TYPE_CARD_NO) {
                                cardnum = authenticateCache.getPersonInfo().getUserProfile().getCardNo();
                            }
                            if (!TextUtils.isEmpty(cardnum)) {
                                if (authenticateCache.mCallback == null) {
                                    Intent intent = new Intent("com.quanetia.android.core.action.WIEGAND_OUT");
                                    // The value, either a pin or a card number, travels in the
                                    // extra_key_card extra of the broadcast.
                                    intent.putExtra("extra_key_card", cardnum);
                                    context.sendBroadcast(intent);
                                } else {
                                    authenticateCache.mCallback.wiegandOut(cardnum);
                                }
                            }
                        }
                    } else if (accessControlMode == SettingManager.ACCESS_CONTROL_MODE_DOOR_SENSOR) {
                        if (authenticateCache.mCallback == null) {
                            context.sendBroadcast(new Intent("com.quanetia.android.core.action.OPEN_DOOR_SENSOR"));
                        } else {
                            authenticateCache.mCallback.openDoorSensor();
                        }
                    } else {    // 门锁控制
                        // Reached for every mode other than the two handled above, including any
                        // unknown value.
                        if (authenticateCache.mCallback == null) {
                            context.sendBroadcast(new Intent("com.quanetia.android.core.action.OPEN_LOCK"));
                        } else {
                            authenticateCache.mCallback.openLock();
                        }
                    }
                }
            }
            break;
            case CLOSE_DOOR: {
                // Unlike OPEN_DOOR, closing is not gated on status. Mode 100 falls through to
                // closing the lock.
                int accessControlMode = authenticateCache.mSource.getAccessControlMode();
                if (accessControlMode == SettingManager.ACCESS_CONTROL_MODE_DOOR_SENSOR) {
                    if (authenticateCache.mCallback == null) {
                        context.sendBroadcast(new Intent("com.quanetia.android.core.action.CLOSE_DOOR_SENSOR"));
                    } else {
                        authenticateCache.mCallback.closeDoorSensor();
                    }
                } else {// 门锁控制
                    if (authenticateCache.mCallback == null) {
                        context.sendBroadcast(new Intent("com.quanetia.android.core.action.CLOSE_LOCK"));
                    } else {
                        authenticateCache.mCallback.closeLock();
                    }
                }
            }
            break;
            case ENABLE_DISTANCE_DETECT: {
                // Enabling and disabling distance detection use the same callback-or-broadcast
                // pattern, with no check on status, time window or verify type.
                if (authenticateCache.mCallback == null) {
                    Intent intent = new Intent("com.quanetia.android.core.action.ENABLE_DISTANCE_DETECT");
                    context.sendBroadcast(intent);
                } else {
                    authenticateCache.mCallback.enableDistanceDetect();
                }
            }
            break;
            case DISABLE_DISTANCE_DETECT: {
                if (authenticateCache.mCallback == null) {
                    Intent intent = new Intent("com.quanetia.android.core.action.DISABLE_DISTANCE_DETECT");
                    context.sendBroadcast(intent);
                } else {
                    authenticateCache.mCallback.disableDistanceDetect();
                }
            }
            break;
            case WIEGAND_OUT: {
                // Needs person info and a non-empty pin. Otherwise nothing is sent and the action
                // still succeeds.
                if (authenticateCache.getPersonInfo() != null) {
                    // Always sends the PIN, whatever the configured Wiegand data type and status.
                    String cardnum = authenticateCache.getPersonInfo().getPin();
                    if (!TextUtils.isEmpty(cardnum)) {
                        if (authenticateCache.mCallback == null) {
                            Intent intent = new Intent("com.quanetia.android.core.action.WIEGAND_OUT");
                            intent.putExtra("extra_key_card", cardnum);
                            context.sendBroadcast(intent);
                        } else {
                            authenticateCache.mCallback.wiegandOut(cardnum);
                        }
                    }
                }
            }
            break;
            // Every Operation value has its own case, so this default only closes the switch.
            default:
                break;
        }
        // Every operation reports SUCCEEDED, so this action never leaves the chain PENDING or
        // FAILED.
        return State.SUCCEEDED;
    }

    @Override
    public Type getType() {
        return Type.DEVICE;
    }

    @Override
    public Level getLevel() {
        // Either the level passed to the first constructor or the NONCOERCIVE default.
        return mLevel;
    }

    /**
     * Each value maps to one case in execute and, with no callback, to one broadcast action,
     * except OPEN_DOOR, which can map to one of three.
     */
    public enum Operation {
        LIGHT_ON,
        LIGHT_OFF,
        OPEN_DOOR,
        CLOSE_DOOR,
        ENABLE_DISTANCE_DETECT,
        DISABLE_DISTANCE_DETECT,
        WIEGAND_OUT
    }
}
