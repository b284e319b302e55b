/*
 * Checked exception that carries only the message given to its constructor.
 */
package kr.co.dravibex.exception;

public class NoDiskSpaceException extends Exception {

	public NoDiskSpaceException(String message) {
		super(message);
	}
}
