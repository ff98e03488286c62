/*
 * Copies bundled APKs from the assets "plugins" folder into the app's private files directory and
 * installs them, either through a separate installer app reached by an intent or silently through
 * the TerminalEmulator singleton. An app upgrade first tries to start the installer activity
 * directly. Only if no activity answers does a background thread copy and silently install the
 * installer APK, whose completion callback then retries the intent and wakes the installer with an
 * am start command if needed. The shell-command helper APK follows the same copy-then-install
 * path, with asynchronous, blocking and manual variants, and each silent path deletes its copied
 * APK in the completion callback.
 */
package com.quanetia.android.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quanetia.android.common.R;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.util.UriCompat;
import com.quanetia.android.terminal.emulator.TermCallback;
import com.quanetia.android.terminal.emulator.TerminalEmulator;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SerialNoHelper;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpgradeManager {

    /**
     * Base name shared by the asset path and the copied file, so the installer copy always lands
     * at files/apk-installer.apk and each call overwrites the last copy.
     */
    private static final String APK_INSTALLER = "apk-installer";
    private static final String APK_SHELL_COMMAND = "shell-command";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UpgradeManager sInstance;

    private UpgradeManager() {}

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static UpgradeManager getInstance() {
        if (sInstance == null) {
            synchronized (UpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the installer app's activity by its custom action, passing the APK path and removal
     * flag as extras. It throws ActivityNotFoundException when nothing handles the action, and
     * callers use that exception as the signal to install the installer first.
     */
    private void launchInstaller(Context context, String apkPath, boolean removeApkAfterInstalled) {
        Intent intent = new Intent("com.quanetia.android.app.installer.action.INSTALL_APP");
        // NEW_TASK is needed because the context passed in may be an application or service
        // context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("apkPath", apkPath);
        intent.putExtra("removeApkAfterInstalled", removeApkAfterInstalled);
        context.startActivity(intent);
    }

    /**
     * Returns the absolute path of the copied installer APK, or null when the asset is missing or
     * any read or write fails. Callers test the result with TextUtils.isEmpty.
     */
    public String copyUpgrader(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + APK_INSTALLER + ".apk";
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("plugins/" + APK_INSTALLER + ".apk");
            out = new FileOutputStream(path);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream, and the > 0 test also ends the loop on a
            // zero-length read.
            while((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            // Readable by the package installer, writable by this app only.
            new File(path).setReadable(true, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Streams are closed here even when a catch block has already chosen to return null,
            // so a failed copy still releases both files.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * install "apk-installer.apk" silently
     */
    private void installUpgrader(final Context context, final String apkPath, final String packageName, final boolean removeApkAfterInstalled) {
        final String upgraderPath = copyUpgrader(context);
        // If the copy failed, the progress toast is cancelled and nothing is installed or retried,
        // so the upgrade ends without an error message.
        if (TextUtils.isEmpty(upgraderPath)) {
            ToastUtils.cancel();
            return;
        }
        // onError and onFailure only cancel the toast and show an error. onComplete is the only
        // callback that retries the launch and deletes the copied installer APK.
        TermCallback callback = new TermCallback() {
            @Override
            public void onError(int errorCode) {
                ToastUtils.cancel();
                ToastUtils.showError(context, R.string.zkbioid_launch_upgrader_failure);
            }

            @Override
            public void onFailure() {
                ToastUtils.cancel();
                ToastUtils.showError(context, R.string.zkbioid_launch_upgrader_failure);
            }

            @Override
            public void onSuccess() {
                ToastUtils.cancel();
            }

            @Override
            public void onComplete() {
                ToastUtils.cancel();
                // Second attempt to open the installer, which should now be installed. If it is
                // still not found, the am start command below wakes it by its trigger action and
                // one last attempt is made, which shows an error toast if it also fails.
                try {
                    launchInstaller(context, apkPath, removeApkAfterInstalled);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // 通过am命令唤醒"apk-installer"后再次尝试启动；Android 7.0及以上命令需加上 --user 0
                    String command;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        command = "am start --user 0 -a com.quanetia.android.app.installer.action.TRIGGER";
                    } else {
                        command = "am start -a com.quanetia.android.app.installer.action.TRIGGER";
                    }
                    try {
                        TerminalEmulator.getInstance().executeCommands(context, new String[] { command }, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        launchInstaller(context, apkPath, removeApkAfterInstalled);
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                        ToastUtils.showError(context, R.string.zkbioid_launch_upgrader_failure);
                    }
                } finally {
                    // Runs whether or not the launch worked, because the copied installer APK is
                    // only needed by installSilently.
                    if (!TextUtils.isEmpty(upgraderPath)) {
                        File apk = new File(upgraderPath);
                        apk.delete();
                    }
                }
                return;
            }
        };
        // The packageName argument, which upgradeApp supplies from removalPackage, is handed to
        // installSilently unchanged. Results arrive only through the callback.
        TerminalEmulator.getInstance().installSilently(context, upgraderPath, packageName, callback);
    }

    /**
     * install APK silently using "apk-installer.apk"
     */
    public void upgradeApp(final Context context, final String apkPath, final String removalPackage, final boolean removeApkAfterInstalled) {
        try {
            // Fast path: when the installer app is already present, the upgrade is handed to it at
            // once on the calling thread, and no copying or silent install takes place.
            launchInstaller(context, apkPath, removeApkAfterInstalled);
        } catch (ActivityNotFoundException e) {
            // launchInstaller方式走失败之后，需要尝试先安装"apk-installer"，然后在重新走launchInstaller方式
            ThreadFactory.startNewThread("InstallUpgrader", new Runnable() {
                @Override
                public void run() {
                    // installUpgrader runs on a new thread because it copies an asset and may run
                    // shell commands. upgradeApp has already returned and never learns the
                    // outcome.
                    installUpgrader(context, apkPath, removalPackage, removeApkAfterInstalled);
                }
            });
        }

    }

    /**
     * Same copy routine as copyUpgrader, except that the source asset is chosen per device.
     * Whichever asset is read, the output is always written to files/shell-command.apk.
     */
    public String copyShellCommand(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + APK_SHELL_COMMAND + ".apk";
        InputStream in = null;
        OutputStream out = null;
        try {
            String platform = SerialNoHelper.getPlatform();
            String shellCommand;
            // The first matching branch wins. For example, a platform string of "mt6765" picks
            // plugins/shell-command-mtk.apk even on a device where DeviceType.isGiktech would be
            // true. A null platform leaves only the DeviceType checks.
            if (DeviceType.isMtk() || (platform != null && platform.startsWith("mt"))) { // MTK
                shellCommand = APK_SHELL_COMMAND + "-mtk";
            } else if (DeviceType.isGiktech() || (platform != null && platform.startsWith("rk3288"))) { // giktech rk3288
                shellCommand = APK_SHELL_COMMAND + "-giktech";
            } else {
                shellCommand = APK_SHELL_COMMAND;
            }

            in = context.getAssets().open("plugins/" + shellCommand + ".apk");
            out = new FileOutputStream(path);
            byte[] buf = new byte[4096];
            int len;
            while((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            // Readable by the package installer, writable by this app only.
            new File(path).setReadable(true, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * install "shell-command.apk" silently
     */
    private void installShellCommandInternally(final Context context, final Runnable runnable) {
        final String apkPath = copyShellCommand(context);
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        // Every outcome except onComplete is ignored, so install failures are silent. The activity
        // trigger, the cleanup and the follow-up runnable happen only in onComplete.
        TermCallback callback = new TermCallback() {
            @Override
            public void onError(int errorCode) {}

            @Override
            public void onFailure() {}

            @Override
            public void onSuccess() {}

            @Override
            public void onComplete() {
                // Blocks the callback's thread for two seconds before the helper's activity is
                // started.
                ThreadHelper.sleep(2000);
                try {
                    context.startActivity(new Intent("com.quanetia.android.app.shell.command.action.TRIGGER")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // 通过am命令唤醒"shell-command"；Android 7.0及以上命令需加上 --user 0
                    String command;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        command = "am start --user 0 -a com.quanetia.android.app.shell.command.action.TRIGGER";
                    } else {
                        command = "am start -a com.quanetia.android.app.shell.command.action.TRIGGER";
                    }
                    try {
                        TerminalEmulator.getInstance().executeCommands(context, new String[] { command }, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // The copied helper APK is deleted whether the trigger worked, fell back to am
                // start, or the fallback command threw.
                if (!TextUtils.isEmpty(apkPath)) {
                    File apk = new File(apkPath);
                    apk.delete();
                }
                // The runnable runs on whichever thread delivers onComplete, after the APK is
                // deleted. It is never run if the copy failed, because the method returned before
                // installing.
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
        TerminalEmulator.getInstance().installSilently(context, apkPath, null, callback);
    }

    /**
     * Linear scan over every installed package, fetched with flags 0 and matched by exact package
     * name. Returns false when ListUtils reports the list as empty.
     */
    public boolean isShellCommandInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (!ListUtils.isEmpty(packages)) {
            for (PackageInfo info : packages) {
                if (info.packageName.equals("com.quanetia.android.app.shell.command")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * NOTE: please DO NOT invoke this method in MainThread
     */
    public boolean installShellCommandSynchronously(final Context context) {
        final String apkPath = copyShellCommand(context);
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        // The latch lets the calling thread block until onComplete. result stays false unless
        // onComplete runs, so a copy failure, timeout or interruption all return false.
        final CountDownLatch sync = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean(false);
        TermCallback callback = new TermCallback() {
            @Override
            public void onError(int errorCode) {}

            @Override
            public void onFailure() {}

            @Override
            public void onSuccess() {}

            @Override
            public void onComplete() {
                ThreadHelper.sleep(2000);
                try {
                    context.startActivity(new Intent("com.quanetia.android.app.shell.command.action.TRIGGER")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // 通过am命令唤醒"shell-command"；Android 7.0及以上命令需加上 --user 0
                    String command;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        command = "am start --user 0 -a com.quanetia.android.app.shell.command.action.TRIGGER";
                    } else {
                        command = "am start -a com.quanetia.android.app.shell.command.action.TRIGGER";
                    }
                    try {
                        TerminalEmulator.getInstance().executeCommands(context, new String[] { command }, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(apkPath)) {
                    File apk = new File(apkPath);
                    apk.delete();
                }
                // result is set before countDown, so the thread released from await reads true.
                result.set(true);
                if (sync != null) {
                    sync.countDown();
                }
            }
        };
        TerminalEmulator.getInstance().installSilently(context, apkPath, null, callback);
        try {
            // Waits at most 15 seconds, two of which the callback itself spends sleeping. The
            // boolean returned by await is not used; result alone decides the return value.
            sync.await(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // true means only that onComplete ran in time. It does not mean the helper's activity was
        // started, because a failed launch and a failed am start still reach result.set(true).
        return result.get();
    }

    public void installShellCommandSilently(final Context context) {
        // Fire-and-forget: the copy and silent install happen on a new thread, and the caller gets
        // no result.
        ThreadFactory.startNewThread("InstallShellCommand", new Runnable() {
            @Override
            public void run() {
                installShellCommandInternally(context, null);
            }
        });
    }

    public void installShellCommandSilently(final Context context, final Runnable runnable) {
        // Same as the overload above, but the runnable is passed on so it runs once
        // installShellCommandInternally's onComplete has finished its cleanup.
        ThreadFactory.startNewThread("InstallShellCommand", new Runnable() {
            @Override
            public void run() {
                installShellCommandInternally(context, runnable);
            }
        });
    }

    public void installShellCommandManually(Context context) {
        // Copies the helper APK and opens it with the system installer screen through a
        // content-style URI from UriCompat. Unlike the silent paths, the copy is left in place for
        // the installer to read.
        final String apkPath = copyShellCommand(context);
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(UriCompat.fromFile(context, apkPath), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Opens the system installer for any APK path, first with a plain file URI. If startActivity
     * throws SecurityException, it retries with UriCompat.fromFile. A null or empty path is
     * ignored, and the file's existence is not checked.
     */
    public void installApkCommandManually(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (SecurityException e) {
            // The fallback intent carries the same flags and MIME type as the first one; only the
            // URI source differs.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setDataAndType(UriCompat.fromFile(context, apkPath), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
