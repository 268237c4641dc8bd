/*
 * Empty interface with no methods, so implementers take on no obligations.
 */
package com.cyvelin.smartlife.view.iview;

public interface IAlarmImageView {
}
