/*
 * Creates DTCDefinitionsGetRestMethod objects, passing userId and locale to the matching @Assisted
 * constructor parameters.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;

public interface  DTCDefinitionsGetRestMethodFactory {
    DTCDefinitionsGetRestMethod create(@Assisted("userId") int userId, @Assisted("locale") String locale);
}
