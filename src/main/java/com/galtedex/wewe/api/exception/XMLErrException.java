/*
 * A checked exception that carries only a message string.
 */
package com.galtedex.wewe.api.exception;

public class XMLErrException extends Exception {
    public XMLErrException(String message) {
      super(message);
    }

}
