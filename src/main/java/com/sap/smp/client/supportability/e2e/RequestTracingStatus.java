package com.sap.smp.client.supportability.e2e;

/**
 * Enumeration to describe the current status of trace request object.
 */
enum RequestTracingStatus { 
  /**
   * Indicates that a request is allowed to be executed. 
   */
  Allowed, 
  
  /**
   * Indicates that a request cannot be traced as there is no active transaction.
   */
  NoActiveTransaction, 
  
  /**
   * Indicates that a request cannot be traced as the underlying transaction has been ended. 
   */
  ActiveTransactionEnded,
  
  /**
   * Indicates that a request cannot be traced as there is no active step.
   */
  NoActiveStep,
  
  /**
   * Indicates that a request cannot be traced as the underlying step has been ended.
   */
  ActiveStepEnded
}
