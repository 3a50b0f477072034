/*
 * Assisted-injection factory: the caller passes only userId, and Guice supplies every other
 * constructor argument.
 */
package com.jalvono.delphi.obu.data.rest.ecodrive;

import com.google.inject.assistedinject.Assisted;

/**
 * Creates EcoDriveCategoryTypesGetRestMethod instances (assisted injection).
 */
public interface EcoDriveCategoryTypesGetRestMethodFactory {
    EcoDriveCategoryTypesGetRestMethod create(@Assisted("userId") String userId);
}
