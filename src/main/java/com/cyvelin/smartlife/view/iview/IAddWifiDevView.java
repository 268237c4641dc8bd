/*
 * View contract whose four getters each return a string: getDevName, getDevMac, getDevUuid and
 * getDevType.
 */
package com.cyvelin.smartlife.view.iview;

public interface IAddWifiDevView {
	String getDevName();
	String getDevMac();
	String getDevUuid();
	String getDevType();
}
