/*
 * Supplies a new Date holding the current time on every request.
 */
package com.jalvono.delphi.obu.util.roboguice.provider;

import com.google.inject.Provider;

import java.util.Date;

public class DateProvider implements Provider<Date> {

    @Override
    public Date get() {
       return new Date();
    }

}
