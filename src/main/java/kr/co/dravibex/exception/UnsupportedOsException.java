/*
 * Checked exception without a message, thrown by StorageChecker.checkOsVersion.
 */
package kr.co.dravibex.exception;

public class UnsupportedOsException extends Exception {
}
