package com.jalvono.delphi.obu.data.rest.localization;

/**
 * Creates SupportedLocalesGetRestMethod instances (assisted injection).
 */
public interface SupportedLocalesGetRestMethodFactory {
    SupportedLocalesGetRestMethod create();
}
