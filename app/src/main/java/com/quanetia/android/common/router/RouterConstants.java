/*
 * Holds the ARouter path strings under which each module's activities, fragments and providers are
 * registered, grouped into one nested interface per module. Activity and fragment paths are built
 * as /module/activity_suffix or /module/fragment_suffix, for example
 * "/settings/activity_about_us", while provider paths are /module/name, such as
 * "/accounts/account_provider". RouterManager uses the provider paths to look up the account,
 * device and app configuration services.
 */
package com.quanetia.android.common.router;

/**
 * Only holds constants, and the private constructor keeps it from being instantiated.
 */
public final class RouterConstants {
    private RouterConstants() {}

    // FORMAT: /[module-name]/path
    // CAUTION: URL of Activity or Fragment must starts with their module names.
    private static final String URL_SEPARATOR = "/";
    /**
     * The separator and these two kind prefixes are private, so other code uses only the finished
     * path strings, where each prefix is joined to its suffix with an underscore.
     */
    private static final String ACTIVITY = "activity";
    private static final String FRAGMENT = "fragment";

    /**
     * Fields of these nested interfaces are implicitly public static final. Because they join only
     * constant strings, they are compile-time constants and can be used in annotations and switch
     * cases.
     */
    public interface AdminModule {
        String MODULE_NAME = "admin";

        // Activity
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
    }

    /**
     * Every activity constant in this module ends in "_main".
     */
    public interface WizardModule {
        String MODULE_NAME = "wizard";

        // Activity
        String URL_ACTIVITY_WIZARD = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
        /**
         * This has the same value as URL_ACTIVITY_WIZARD, "/wizard/activity_main", so both names
         * address one route.
         */
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
    }

    public interface UpgradeModule {
        String MODULE_NAME = "upgrade";

        // Activity
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
    }

    /**
     * The module name is "advertise", so its main activity path is "/advertise/activity_main".
     */
    public interface AdvertisementModule {
        String MODULE_NAME = "advertise";

        // Activity
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
    }

    public interface AccountManagementModule {
        String MODULE_NAME = "accounts";

        // Activity
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
        /**
         * Resolves to "/accounts/activity_login", the only activity in this module that does not
         * end in "_main".
         */
        String URL_ACTIVITY_LOGIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_login";
        /**
         * This has the same value as URL_ACTIVITY_MAIN, "/accounts/activity_main".
         */
        String URL_ACTIVITY_ACCOUNT_MANAGEMENT = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";

        // Provider
        String URL_ACCOUNT_PROVIDER = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + "account_provider";
    }

    public interface DataManagementModule {
        String MODULE_NAME = "data";

        // Activity
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
        /**
         * This has the same value as URL_ACTIVITY_MAIN, "/data/activity_main".
         */
        String URL_ACTIVITY_DATA_MANAGEMENT = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";

        // Fragment
        String URL_FRAGMENT_EVENT_LOG = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + FRAGMENT + "_event_log";
    }

    /**
     * The activity and fragment here share the "_main" suffix but differ in kind prefix, giving
     * "/workbench/activity_main" and "/workbench/fragment_main".
     */
    public interface WorkbenchModule {
        String MODULE_NAME = "workbench";

        // Activity
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";

        // Fragment
        String URL_FRAGMENT_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + FRAGMENT + "_main";
    }

    /**
     * Holds the most activity routes and both configuration provider paths.
     */
    public interface SettingsModule {
        String MODULE_NAME = "settings";

        // Activity
        String URL_ACTIVITY_DEVICE_MANAGEMENT = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_device_management";
        String URL_ACTIVITY_ABOUT_US = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_about_us";
        String URL_ACTIVITY_REMOTE_SERVER = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_remote_server";
        String URL_ACTIVITY_APP_MANAGEMENT = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_app_management";
        String URL_ACTIVITY_VERIFICATION_MODE = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_verification_mode";
        String URL_ACTIVITY_PARAMETER_SETTINGS = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_parameter_settings";
        String URL_ACTIVITY_ADVANCED_SETTINGS = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_advanced_settings";
        String URL_ACTIVITY_LICENSE_MANAGEMENT = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_license_management";

        // Provider
        String URL_APP_CONFIG = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + "app_config";
        /**
         * Resolves to "/settings/device_config", which RouterManager casts to IDeviceProvider.
         * URL_APP_CONFIG above resolves to "/settings/app_config" and is cast to IConfig.
         */
        String URL_DEVICE_CONFIG = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + "device_config";
    }

    public interface PersonnelManagementModule {
        String MODULE_NAME = "personnel";

        // Activity
        String URL_ACTIVITY_MAIN = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
        /**
         * This has the same value as URL_ACTIVITY_MAIN, "/personnel/activity_main".
         */
        String URL_ACTIVITY_PERSONNEL_MANAGEMENT = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_main";
        /**
         * The whitelist and blacklist paths differ only in suffix: "/personnel/activity_whitelist"
         * and "/personnel/activity_blacklist".
         */
        String URL_ACTIVITY_WHITELIST = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_whitelist";
        String URL_ACTIVITY_BLACKLIST = URL_SEPARATOR + MODULE_NAME + URL_SEPARATOR + ACTIVITY + "_blacklist";
    }
}
