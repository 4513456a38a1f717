/*
 * isEmpty treats null, and any object whose toString is "", as empty; e.g. a blank StringBuilder
 * counts as empty.
 */
package daldelio.lusoft.android.util;

public class Const {

    public static boolean isEmpty(Object object) {
        return object == null || object.toString().isEmpty();
    }
}
