/*
 * Declares the LinkageUtil class, which has no fields or methods.
 */
package cn.garlefen.mysmartdemo.util;

public class LinkageUtil {

}
