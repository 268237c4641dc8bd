/*
 * Declares a class with no fields or methods.
 */
package com.cyvelin.smartlife.util.manager;

public class LocalResourcesManager {

}
