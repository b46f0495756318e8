/*
 * Holds one permission name as a string constant for use in code.
 */
package com.norvato;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.norvato.permission.JPUSH_MESSAGE"    ;
  }
}
