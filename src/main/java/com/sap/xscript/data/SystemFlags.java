/*
 * Bit-flag constants, powers of two that combine with | and are tested with &. Groups separated by
 * blank lines reuse values such as 1 and 2, so each group needs its own int.
 */
package com.sap.xscript.data;

//- IMPLEMENTATION -------------------------------------------------------------

class SystemFlags
{
  public static final int IS_NEW = 1;
  public static final int IS_CREATED = 2;
  public static final int IS_UPDATED = 4;
  public static final int IS_DELETED = 8;
  
  public static final int CACHE_SELECT = 1;
  public static final int CACHED_SELECT = 2;
  
  public static final int IS_LOCAL = 1;
  public static final int IS_SYSTEM = 2;
  public static final int IS_PARTIAL = 16;
  public static final int IS_PENDING = 32;
  public static final int IS_DEFERRED = 64;

  /**
   * Equals IS_DEFERRED, so the two read alike if kept in one int.
   */
  public static final int IN_UPLOAD = 64;
  public static final int IN_DOWNLOAD = 128;
  public static final int IN_SYNC_TRAN = 256;
}

//- END OF FILE ----------------------------------------------------------------
