package com.quanetia.android.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands, as root through the device's su where the device has one.
 */
public class ShellUtils {

    public static final String COMMAND_SH = "sh";
    public static final String COMMAND_EXIT = "exit\n";
    public static final String COMMAND_LINE_END = "\n";

    /**
     * Where rooted Android devices keep su.
     */
    private static final String[] SU_PATHS = {
            "/system/xbin/su", "/system/bin/su", "/sbin/su", "/su/bin/su"
    };

    private ShellUtils() {
        throw new AssertionError();
    }

    /**
     * True when the device has su and a command run through it succeeds.
     */
    public static boolean checkRootPermission() {
        return findSu() != null && execCommand("echo root", true).result == 0;
    }

    /**
     * Runs command through su when isRoot, else through sh, and waits for it. The result holds
     * the exit code and what the command printed on stdout and stderr (null where it printed
     * nothing). Without su a root command fails with result -1.
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[] { command }, isRoot);
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }

        String shell = isRoot ? findSu() : COMMAND_SH;
        if (shell == null) {
            return new CommandResult(result, null, "su not found");
        }

        Process process = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        DataOutputStream os = null;
        try {
            process = new ProcessBuilder(shell).start();
            os = new DataOutputStream(process.getOutputStream());
            try {
                for (String command : commands) {
                    if (command == null) {
                        continue;
                    }
                    os.write(command.getBytes());
                    os.writeBytes(COMMAND_LINE_END);
                    os.flush();
                }
                os.writeBytes(COMMAND_EXIT);
                os.flush();
            } catch (IOException e) {
                // The shell has already exited (a command ran "exit"); its output and code remain.
            }

            final Process running = process;
            // stderr is read on its own thread so a command that fills it cannot block stdout.
            Thread errReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readAll(running.getErrorStream(), errorMsg);
                }
            }, "ShellUtils-stderr");
            errReader.start();
            readAll(process.getInputStream(), successMsg);
            result = process.waitFor();
            errReader.join();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                // already closed by the exited shell
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result,
                successMsg.length() == 0 ? null : successMsg.toString(),
                errorMsg.length() == 0 ? null : errorMsg.toString());
    }

    private static void readAll(java.io.InputStream in, StringBuilder out) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                out.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String findSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Result of a command: exit code, stdout text and stderr text.
     */
    public static class CommandResult {

        /** exit code of the command, -1 when it could not run **/
        public int result;
        /** what the command printed on stdout, null for nothing **/
        public String successMsg;
        /** what the command printed on stderr, null for nothing **/
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
