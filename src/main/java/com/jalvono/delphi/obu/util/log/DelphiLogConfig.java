/*
 * Ln logging config whose tag is the app_name string resource with every space removed. For
 * example, "My App" gives the tag "MyApp".
 */
package com.jalvono.delphi.obu.util.log;

import android.app.Application;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;

import roboguice.util.Ln;

public class DelphiLogConfig extends Ln.BaseConfig {

    protected String logTag;

    @Inject
    DelphiLogConfig(final Application application) {
        super(application);
        logTag = application.getString(R.string.app_name).replaceAll(" ","");
    }

    public String getLogTag() {
        return logTag;
    }

}
