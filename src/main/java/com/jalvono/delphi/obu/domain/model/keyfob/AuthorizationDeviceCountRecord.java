package com.jalvono.delphi.obu.domain.model.keyfob;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.AuthorizationDeviceRecord;

/**
 * This class encapsulates the authorization record for KeyFob devices and adds a starting and a
 * current count.
 */
public class AuthorizationDeviceCountRecord extends AuthorizationDeviceRecord {
	
	/** The starting count */
	private Count startingCount;
	
	/** The current count; advanced by {@link #incrementCount()} */
	private Count currentCount;
	
	/**
	 * Initializes an AuthorizationDeviceCountRecord with copies of the given counts.
	 * 
	 * @param cipher - The cipher passed to the parent record
	 * @param obuId - The OBU identifier
	 * @param deviceBTAddressBase64 - The Bluetooth address associated with the Keyless Ride device
	 * @param startingCount - The starting count
	 * @param currentCount - The current count
	 */
	public AuthorizationDeviceCountRecord(Cipher cipher, String obuId, String deviceBTAddressBase64, Count startingCount, Count currentCount) {
		// The parent gets the caller's startingCount object itself, not the new Count made on the
		// next line.
		super(cipher, startingCount, obuId, deviceBTAddressBase64);
		// Both fields hold newly built Count objects rather than the arguments themselves.
		this.startingCount = new Count(startingCount);
		this.currentCount = new Count(currentCount);
	}
	
	/**
	 * Creates an empty instance.
	 */
	public AuthorizationDeviceCountRecord() {
	}

	/**
	 * @return the currentCount
	 */
	public Count getCurrentCount() {
		return currentCount;
	}
	
	/**
	 * @return the startingCount
	 */
	@Override
	public Count getStartingCount() {
		return startingCount;
	}
	
	/** @param startingCount the startingCount to set */
	@Override
	public void setStartingCount(Count startingCount) {
		// The setters store the given object directly, unlike the constructor. The empty
		// constructor leaves both counts null until they are set.
		this.startingCount = startingCount;
	}

	/** @param currentCount the currentCount to set */
	public void setCurrentCount(Count currentCount) {
		this.currentCount = currentCount;
	}
	
	/** Increments the currentCount */
	public void incrementCount() {
		// The field is replaced by the Count that increment() returns. With no current count set,
		// this throws NullPointerException.
		currentCount = currentCount.increment();
	}

}
