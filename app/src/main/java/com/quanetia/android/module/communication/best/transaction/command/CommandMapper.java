/*
 * Keeps a two-way registry between protocol function ids and Command subclasses, filled once by
 * the static initializer when the class loads. Command.getId uses the class-to-id direction, and
 * getCmd and containsFuncId give the id-to-class direction. add is private and is called only from
 * that initializer, so neither map changes after class initialization.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.support.v4.util.ArrayMap;

public final class CommandMapper {
    private static final ArrayMap<String, Class<? extends Command>> funcIdToCmdMap = new ArrayMap<>();
    private static final ArrayMap<Class<? extends Command>, String> cmdToFuncIdMap = new ArrayMap<>();

    //register all commands
    static {
        add("cmd.data.reupload.user", ReUploadUserCmd.class);
        add("cmd.data.reupload.checklog", ReUploadEventLogCmd.class);
        add("cmd.data.update.user", UpdateUserCmd.class);
        add("cmd.data.update.photo", UpdateUserPhotoCmd.class);
        add("cmd.data.update.faceBiodataPhoto", UpdateFacePhotoCmd.class);
        add("cmd.data.delete.user", DeleteUserCmd.class);
        add("cmd.data.delete.biodata", DeleteBiometricTemplateCmd.class);
        add("cmd.data.clear.all", ClearAllCmd.class);
        add("cmd.data.clear.checklog", ClearEventLogCmd.class);
        add("cmd.data.clear.user", ClearUserCmd.class);
        add("cmd.control.reboot", RebootAppCmd.class);
        add("cmd.control.relogin", ReLoginCmd.class);
        add("cmd.system.upgrade", UpgradeAppCmd.class);
        add("cmd.license.upgrade", AuthorizeLicenseCmd.class);
        add("cmd.data.update.blacklist", UpdateBlacklistCmd.class);
        add("cmd.option.set", UpdateOptionCmd.class);
        add("cmd.data.delete.blacklist", DeleteBlacklistCmd.class);
        add("cmd.data.update.whitelist", UpdateWhitelistCmd.class);
        add("cmd.data.delete.whitelist", DeleteWhitelistCmd.class);
        add("cmd.control.normalopen", RemoteOpenDoorCmd.class);
        add("cmd.system.sync.time", SyncTimeCmd.class);
    }

    private CommandMapper() {
    }

    /**
     * The first registration wins in each direction. Registering "cmd.x" with class A and then
     * with B keeps "cmd.x" mapped to A, while B still maps back to "cmd.x".
     */
    private static void add(String funcId, Class<? extends Command> cls) {
        if (!funcIdToCmdMap.containsKey(funcId)) {
            funcIdToCmdMap.put(funcId, cls);
        }

        if (!cmdToFuncIdMap.containsKey(cls)) {
            cmdToFuncIdMap.put(cls, funcId);
        }
    }

    public static boolean containsFuncId(String funcId) {
        // A null or empty id gives false without touching the map.
        return null != funcId && !funcId.isEmpty() && funcIdToCmdMap.containsKey(funcId);
    }

    public static Class<? extends Command> getCmd(String funcId) {
        // A null or empty id, or an unregistered one, gives null.
        return null == funcId || funcId.isEmpty() ? null : funcIdToCmdMap.get(funcId);
    }

    public static String getFuncId(Class<? extends Command> cmd) {
        // A null or unregistered class gives null, which Command.getId passes on as its id.
        return null == cmd ? null : cmdToFuncIdMap.get(cmd);
    }

}
