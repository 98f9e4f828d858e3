// Stand-in for the host platform: the request's language, here always Simplified Chinese.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        // Always zh_CN here; the platform gives the request's language.
        return zh_CN;
    }
}
