// Stand-in for the host platform: makes a script plugin; no script engine here, so it creates the class of that name in the script's place.
package kd.sdk.kingscript.host;

import java.util.function.Supplier;

import kd.bos.exception.KDBizException;

public class ScriptProxyFactory {

    @SuppressWarnings("unchecked")
    public static <T> T createPluginProxy(String name, Supplier<Boolean> autoDebug) {
        try {
            return (T) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("script plugin " + name + " can not be created: " + e);
        }
    }
}
