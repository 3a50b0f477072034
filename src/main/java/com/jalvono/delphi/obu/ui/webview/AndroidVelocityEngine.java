package com.jalvono.delphi.obu.ui.webview;

import android.app.Activity;

import com.jalvono.delphi.obu.R;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

import java.io.StringWriter;

import roboguice.util.Ln;

/**
 * Renders one Velocity template from the app's assets into a string. Templates are read by
 * {@link AndroidResourceLoader} (theme-dependent asset path); objects are added to the context
 * with {@link #addToContext(String, Object)} before {@link #generate()}.
 */
public class AndroidVelocityEngine {

    /** Runtime property keys read by {@link AndroidResourceLoader#commonInit}. */
    static final String RESOURCES_PROPERTY = "android.content.res.Resources";
    static final String PACKAGE_NAME_PROPERTY = "packageName";
    static final String CONTEXT_PROPERTY = "activity.context";

    private static final String LOADER_NAME = "android";
    private static final String ENCODING = "UTF-8";

    private final String templateFilename;
    private final VelocityEngine velocityEngine;
    private final VelocityContext velocityContext = new VelocityContext();

    /**
     * @param templateFilename the template's file name, e.g. "login_page.vtl"
     * @param activity         the activity showing the page; the loader injects itself from it
     */
    public AndroidVelocityEngine(String templateFilename, Activity activity) {
        this.templateFilename = templateFilename;
        velocityEngine = new VelocityEngine();
        velocityEngine.setProperty(RuntimeConstants.RESOURCE_LOADER, LOADER_NAME);
        velocityEngine.setProperty(LOADER_NAME + "." + RuntimeConstants.RESOURCE_LOADER + ".class",
                AndroidResourceLoader.class.getName());
        velocityEngine.setProperty(RuntimeConstants.INPUT_ENCODING, ENCODING);
        velocityEngine.setProperty(RuntimeConstants.OUTPUT_ENCODING, ENCODING);
        velocityEngine.setProperty(RuntimeConstants.UBERSPECT_CLASSNAME, VelocityInstanceMethodUberspect.class.getName());
        velocityEngine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM, new LnLogChute());
        velocityEngine.setProperty(RESOURCES_PROPERTY, activity.getResources());
        velocityEngine.setProperty(PACKAGE_NAME_PROPERTY,
                activity.getResources().getResourcePackageName(R.id.obu__package_name_id));
        velocityEngine.setProperty(CONTEXT_PROPERTY, activity);
        velocityEngine.init();
    }

    /**
     * Makes a value available to the template as {@code $key}; a key added twice keeps the last
     * value.
     */
    public void addToContext(String key, Object value) {
        velocityContext.put(key, value);
    }

    /**
     * Merges the template with the context. A template that cannot be found, parsed or rendered is
     * logged and gives an empty string.
     */
    public String generate() {
        StringWriter writer = new StringWriter();
        try {
            Template template = velocityEngine.getTemplate(templateFilename, ENCODING);
            template.merge(velocityContext, writer);
        } catch (VelocityException e) {
            Ln.e(e, "Could not render template %s", templateFilename);
            return "";
        }
        return writer.toString();
    }

    /**
     * Sends Velocity's log to the app log: warnings and errors always, info and debug when debug
     * logging is on, trace when verbose logging is on.
     */
    private static class LnLogChute implements LogChute {

        @Override
        public void init(RuntimeServices rs) {
        }

        @Override
        public void log(int level, String message) {
            log(level, message, null);
        }

        @Override
        public void log(int level, String message, Throwable t) {
            if (!isLevelEnabled(level)) {
                return;
            }
            String text = "Velocity: " + message;
            switch (level) {
                case ERROR_ID:
                    Ln.e(t, "%s", text);
                    break;
                case WARN_ID:
                    Ln.w(t, "%s", text);
                    break;
                case INFO_ID:
                    Ln.i(t, "%s", text);
                    break;
                case DEBUG_ID:
                    Ln.d(t, "%s", text);
                    break;
                default:
                    Ln.v(t, "%s", text);
                    break;
            }
        }

        @Override
        public boolean isLevelEnabled(int level) {
            if (level >= WARN_ID) {
                return true;
            }
            return level >= DEBUG_ID ? Ln.isDebugEnabled() : Ln.isVerboseEnabled();
        }
    }
}
