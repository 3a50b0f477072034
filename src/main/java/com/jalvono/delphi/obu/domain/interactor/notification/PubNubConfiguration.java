package com.jalvono.delphi.obu.domain.interactor.notification;

/**
 * The push-notification keys of the tenant (cipher, authorization and subscribe key), gathered
 * from the tenant settings.
 */
public class PubNubConfiguration {

    public String cipherKey;

    public String authorizationKey;

    public String subscribeKey;
}
