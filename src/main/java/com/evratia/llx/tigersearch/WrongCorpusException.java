/*
 * Unchecked exception that carries only a message string.
 */
package com.evratia.llx.tigersearch;

public class WrongCorpusException extends RuntimeException {
   public WrongCorpusException(String message) {
      super(message);
   }
}
