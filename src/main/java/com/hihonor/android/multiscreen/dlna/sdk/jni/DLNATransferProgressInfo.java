/*
 * Mutable holder of an int result code plus three strings for status, length and total. The length
 * and total stay as text, so any numeric use must parse them. Nothing here validates values.
 */
package com.hihonor.android.multiscreen.dlna.sdk.jni;

public class DLNATransferProgressInfo
{
	private int returnValue;
	private String transferStatus;
	private String transferLength;
	private String transferTotal;
	public int getReturnValue() {
		return returnValue;
	}
	public void setReturnValue(int returnValue) {
		this.returnValue = returnValue;
	}
	public String getTransferStatus() {
		return transferStatus;
	}
	public void setTransferStatus(String transferStatus) {
		this.transferStatus = transferStatus;
	}
	public String getTransferLength() {
		return transferLength;
	}
	public void setTransferLength(String transferLength) {
		this.transferLength = transferLength;
	}
	public String getTransferTotal() {
		return transferTotal;
	}
	public void setTransferTotal(String transferTotal) {
		this.transferTotal = transferTotal;
	}
	@Override
	public String toString() {
		// Lists all four fields in one bracketed line; unset strings print as null, e.g.
		// "returnValue=0, transferStatus=null".
		return "DLNATransferProgressInfo [returnValue=" + returnValue
				+ ", transferStatus=" + transferStatus + ", transferLength="
				+ transferLength + ", transferTotal=" + transferTotal + "]";
	}

	
}
