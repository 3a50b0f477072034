/*
 * ExternalConfigurationManagerImpl switches on these constants. Some are stored as URLs or plain
 * strings, some go to the user or keyless ride managers, some fill push keys, and the rest are
 * ignored there. The constant names mix naming styles and are used as they stand.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public enum ExternalConfigurationKey {

    KeylessRide,
    TermsOfUse,
    OBDLocator,
    PrivacyStatement,
    Tenant,
    PushPublishKey,
    PushSubscribeKey,
    PushSecretKey,
    PushCipherKey,
    FitmentGuide,
    ConsumerPortalURL,
    EmergencyNumber,
    InstallHelp,
    WhatsNew,
    PortalSupport,
    DeviceActivation,
    SpecialRelease,
    SMSProviderName,
    SMSVasId,
    SMSVaspId,
    CarrierCode,
    SMSSendEndpointUrl,
    SMSTelNoProviderPrefix,
    TimeOut,
    MaxMessagesPerSecond,
    SMSRefQueueName,
    SMSProviderGuid,
    SMSMessageText,
    EmergencyNumberLabel, 
	CERT_SERIAL_NO,
	IsSMSProviderEnabled,
	SMSSendTargetType,
	MapProviderTOU,
	TimeZone,
	TenantServiceTitle,
	MaximumMultiVehiclesAllowed,
	termsOfServiceLabelToken,
	SMSNumberFormattingHint,
	ExternalAppLabel,
	ExternalAppAndroid,
	EcoDriveInfoTab,
	EcoDriveCategoryCodes,
	SupportURL,
	ReportTimeoutIntervalInMinutes;
}
