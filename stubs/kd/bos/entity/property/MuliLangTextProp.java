// Stand-in for the host platform: a text field in several languages.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {

    public MuliLangTextProp(String name) {
        super(name);
    }
}
