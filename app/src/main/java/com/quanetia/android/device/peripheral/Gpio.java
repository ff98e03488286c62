/*
 * Static helpers for two kinds of GPIO access: numbered pins under /sys/class/gpio and arbitrary
 * sysfs paths. Writes either go straight to the file (setString) or run as shell commands, through
 * a su process in chmod or through ShellUtils in setInt2 and getString2. Reads take the first char
 * of a numbered pin's value file (getInt) or the third char of a path (getString). Failures are
 * printed and turned into defaults rather than thrown.
 */
package com.quanetia.android.device.peripheral;

import android.util.Log;

import com.quanetia.android.util.ShellUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class Gpio {
	private static final String TAG = Gpio.class.getSimpleName();
    /**
     * The commands run in a fixed order, each in its own su process: export the pin, set its
     * direction to out, then open its value file to everyone; the direction and value files exist
     * only after export.
     */
    public static void init(String gpio) {
        StringBuilder sb = new StringBuilder();
        sb.append("echo ").append(gpio).append(" > /sys/class/gpio/export");
        String initCmd = sb.toString();

        sb = new StringBuilder();
        sb.append("echo out >  /sys/class/gpio/gpio").append(gpio).append("/direction");
        String dirCmd = sb.toString();

        sb = new StringBuilder();
        sb.append("chmod 0777 /sys/class/gpio/gpio").append(gpio).append("/value");
        String chmCmd = sb.toString();

        chmod(initCmd);
        chmod(dirCmd);
        chmod(chmCmd);
    }

    /**
     * Returns 0 when the first char is '0', 1 for any other char, and -1 when opening or reading
     * throws. A missing file is only logged here, and the FileReader then fails with -1.
     */
    public static int getInt(String gpio) {
        int result = -1;

        File inputFile = new File("/sys/class/gpio/gpio" + gpio + "/value");
        if (!inputFile.exists()) {
            Log.w(TAG, gpio + " not exist!");
        }

        // reopen and read again until one character has been read
        while (true) {
            FileReader reader = null;
            try {
                reader = new FileReader(inputFile);
                char[] buffer = new char[1];
                if (reader.read(buffer, 0, 1) == 1) {
                    if (buffer[0] == '0') {
                        result = 0;
                    } else {
                        result = 1;
                    }
                    break;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds the same echo command as setInt but runs it through ShellUtils.execCommand instead of
     * a su process.
     */
    public static void setInt2(String gpio, int value) {
        StringBuilder sb = new StringBuilder();
        sb.append("echo ").append(value).append(" > /sys/class/gpio/gpio").append(gpio).append("/value");
        String setCmd = sb.toString();

        ShellUtils.execCommand(setCmd, false);
    }

    /**
     * Runs the echo through chmod, so it executes as root in a new su process.
     */
    public static void setInt(String gpio, int value) {
        StringBuilder sb = new StringBuilder();
        sb.append("echo ").append(value).append(" > /sys/class/gpio/gpio").append(gpio).append("/value");
        String setCmd = sb.toString();

        chmod(setCmd);
    }

    /**
     * Runs any shell command, not only chmod, by writing it to the stdin of a new su process. It
     * waits for the process to exit but does not read its output. Errors are only printed.
     */
    public static void chmod(String cmd) {
        Process process = null;
        DataOutputStream os = null;

        try {
            // The command is sent with no trailing newline; closing stdin below gives the shell
            // end of input, so it runs the command and exits. That close must come before waitFor,
            // or the wait would not end.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, and the streams are still closed and the
                    // process destroyed.
                    Thread.currentThread().interrupt();
                }
                try {
                    process.getInputStream().close();
                    process.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }
        }
    }

    /**
     * Writes straight to the file without root, using the platform default charset. Errors are
     * only printed, so callers cannot detect a failed write.
     */
    public static void setString(String path, String value) {
        OutputStreamWriter writer = null;

        try {
            writer = new OutputStreamWriter(new FileOutputStream(path));
            writer.write(value);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes one read call for three chars and returns only the third as a one-char string; if that
     * call yields fewer, even for a longer file, the result is null. Example: contents "ab1" give
     * "1", and "ab" give null.
     */
    public static String getString(String path) {
        String result = null;

        InputStreamReader reader = null;
        try {
            char[] buffer = new char[3];
            reader = new InputStreamReader(new FileInputStream(path));
            if (reader.read(buffer, 0, buffer.length) == buffer.length) {
                result = String.valueOf(buffer[2]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Runs cat through ShellUtils; returns the success output if present, otherwise the error
     * output, and null when no result comes back.
     */
    public static String getString2(String path) {
        String result = null;

        StringBuilder sb = new StringBuilder();
        sb.append("cat ").append(path);
        String cmd = sb.toString();

        ShellUtils.CommandResult resut = ShellUtils.execCommand(cmd, false);
        if (resut != null) {
            if (resut.successMsg != null) {
                result = resut.successMsg;
            } else {
                result = resut.errorMsg;
            }
        }

        return result;
    }
}
