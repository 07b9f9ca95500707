/*
 * Shared static Preferences and CoreWorker instances, created at class load and used for path
 * lookups and crash reports.
 */
package net.dalranor.mbdata;

import net.dalranor.mcore.CoreWorker;

public class Globals {
    public static final Preferences pref = new net.dalranor.mbdata.Preferences();
    public static final CoreWorker coreWorker = new net.dalranor.mcore.CoreWorker();
}
