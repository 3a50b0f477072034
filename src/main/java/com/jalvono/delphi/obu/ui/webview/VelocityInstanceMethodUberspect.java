/*
 * Restricts what Velocity templates may reach: AndroidVelocityEngine installs this class for
 * introspection, so every method call, property read and property write in a template first passes
 * isAccessible. Classes outside the app's package tree go through the standard introspection. App
 * classes do so only when marked with the annotation; otherwise the lookup yields null and a
 * warning is logged.
 */
package com.jalvono.delphi.obu.ui.webview;

import com.jalvono.delphi.obu.R;

import org.apache.velocity.util.introspection.Info;
import org.apache.velocity.util.introspection.UberspectImpl;
import org.apache.velocity.util.introspection.VelMethod;
import org.apache.velocity.util.introspection.VelPropertyGet;
import org.apache.velocity.util.introspection.VelPropertySet;

import roboguice.util.Ln;

/**
 * Velocity introspection that lets templates call methods of the app's own classes only when the
 * class is marked {@link VelocityInstanceMethodAccessible}. Other classes (String, List, ...) are
 * introspected as usual. A refused reference renders as written in the template.
 */
public class VelocityInstanceMethodUberspect extends UberspectImpl {

    /**
     * The package of the generated R class plus its trailing dot, e.g. "com.jalvono.delphi.obu.R"
     * gives "com.jalvono.delphi.obu.", so classes in any subpackage also count as app classes.
     */
    private static final String APP_PACKAGE_PREFIX =
            R.class.getName().substring(0, R.class.getName().lastIndexOf('.') + 1);

    @Override
    public VelMethod getMethod(Object obj, String methodName, Object[] args, Info i) throws Exception {
        return isAccessible(obj, methodName, i) ? super.getMethod(obj, methodName, args, i) : null;
    }

    @Override
    public VelPropertyGet getPropertyGet(Object obj, String identifier, Info i) throws Exception {
        return isAccessible(obj, identifier, i) ? super.getPropertyGet(obj, identifier, i) : null;
    }

    @Override
    public VelPropertySet getPropertySet(Object obj, String identifier, Object arg, Info i) throws Exception {
        return isAccessible(obj, identifier, i) ? super.getPropertySet(obj, identifier, arg, i) : null;
    }

    private boolean isAccessible(Object obj, String member, Info info) {
        if (obj == null) {
            return true;
        }
        Class<?> type = obj.getClass();
        // The runtime class is checked, and because the annotation is @Inherited, a subclass of a
        // marked class passes too.
        if (!type.getName().startsWith(APP_PACKAGE_PREFIX)
                || type.isAnnotationPresent(VelocityInstanceMethodAccessible.class)) {
            return true;
        }
        Ln.w("Template %s refers to %s of %s, which is not marked @%s", info, member, type.getName(),
                VelocityInstanceMethodAccessible.class.getSimpleName());
        return false;
    }
}
