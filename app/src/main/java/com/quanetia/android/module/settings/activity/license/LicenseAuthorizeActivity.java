/*
 * Hosts a two-tab pager for face algorithm licensing: a registration code page and an authorize
 * page, with the authorize tab selected first. Both pages are handed this activity and can call
 * authorizeLicense, getLicenseType and getLicenseVersion. setupUIs fixes the type to FACE and
 * picks a version flag from the face engine, and that flag also chooses the title.
 * authorizeLicense needs the core service, which is connected in onCreate and disconnected in
 * onDestroy.
 */
package com.quanetia.android.module.settings.activity.license;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.service.ICoreService;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.adapter.LicensePagerAdapter;
import com.quanetia.android.module.settings.fragment.LicenseAuthorizeFragment;
import com.quanetia.android.module.settings.fragment.LicenseRegistrationCodeFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/settings/activity_license_management")
public class LicenseAuthorizeActivity extends ZKBioIdActivity {
    /**
     * The type and version hold UNKNOWN until setupUIs assigns them.
     */
    public static final int UNKNOWN = -1;

    public static final int FACE = 0;
    public static final int FINGERPRINT = 1;

    /**
     * Intent extra keys that LicenseManagementActivity fills when it starts this activity.
     */
    public static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_KEY_VERSION = "version";

    private int mLicenseType = UNKNOWN;
    private int mLicenseVersion = UNKNOWN;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Index 1 is the authorize page. Its custom view is also marked selected, since the custom
     * view's own selected state is set here explicitly. This needs at least two tabs with custom
     * views already set.
     */
    private void setDefaultTab() {
        mTabLayout.getTabAt(1).select();
        mTabLayout.getTabAt(1).getCustomView().setSelected(true);
    }

    private void setupUIs() {
        mLicenseType = FACE;
        // The version is a single-bit flag: 4 (1 << 2) under LiveFace56, otherwise 1 (1 << 0). The
        // title below maps 1 to identification, 2 to verification and 4 to the combined face
        // license.
        mLicenseVersion = FaceEngineFactory.isLiveFace56() ?
                1 << 2 :
                1 << 0;

        if (mLicenseVersion == 1 << 0) {
            setTitle(R.string.license_face_identification_algorithm_license);
        } else if (mLicenseVersion == 1 << 1) {
            setTitle(R.string.license_face_verification_algorithm_license);
        } else if (mLicenseVersion == 1 << 2) {
            setTitle(R.string.license_face_algorithm_license);
        } else {
            setTitle(R.string.license_management);
        }

        // Page order sets tab order: registration code at 0, authorize at 1.
        LicensePagerAdapter adapter = new LicensePagerAdapter(this, getSupportFragmentManager(),
                null);
        List<ZKFragment> pages = new ArrayList<>();
        pages.add(LicenseRegistrationCodeFragment.newInstance(this));
        pages.add(LicenseAuthorizeFragment.newInstance(this));
        adapter.setupPages(pages);
        mViewPager.setAdapter(adapter);

        mTabLayout.setupWithViewPager(mViewPager);
        // Custom tab views are set after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        setDefaultTab();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity_authorization);
        ButterKnife.bind(this);

        setupUIs();
        connectToCoreService();
    }


    @Override
    public void onDestroy() {
        disconnectFromCoreService();
        super.onDestroy();
    }

    /**
     * Without a connected service, this shows a failure toast and returns false. For FACE, the
     * current version flag and the raw code bytes go to the service, and its answer is returned.
     * Any other type returns false.
     */
    public boolean authorizeLicense(byte[] code) {
        ICoreService service = getCoreService();
        if (null == service) {
            ToastUtils.showInfo(this, R.string.license_authorize_failure);
            return false;
        }

        if (mLicenseType == FACE) {
            return service.authorizeFaceAlgorithm(mLicenseVersion, code);
        }

        return false;
    }

    public int getLicenseType() {
        return mLicenseType;
    }

    public int getLicenseVersion() {
        return mLicenseVersion;
    }
}
