package com.cyvelin.smartlife.model;

/**
 * A row of ConstantsAdapter; the adapter does not bind any of its values yet.
 */
public class Constants {
}
