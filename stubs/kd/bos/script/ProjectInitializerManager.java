// Stand-in for the host platform: the script projects' settings; no script engine here, so none debugs.
package kd.bos.script;

public class ProjectInitializerManager {

    public static boolean getEngineAutoDebug() {
        return false;
    }
}
