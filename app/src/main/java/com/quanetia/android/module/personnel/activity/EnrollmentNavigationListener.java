/*
 * Declares six no-argument callbacks: three for the fingerprint steps (select, prepared,
 * completed) and three for the face steps (prepared, enroll, completed); the interface itself sets
 * no call order.
 */
package com.quanetia.android.module.personnel.activity;

/**
 * Navigation callbacks for the enrollment steps
 */
public interface EnrollmentNavigationListener {
  void onSelectFingerprint();

  void onEnrollFingerprintPrepared();

  void onEnrollFingerprintCompleted();

  void onEnrollFacePrepared();

  void onEnrollFace();

  void onEnrollFaceCompleted();
}
