/*
 * Fixed error messages taken from FindMeConst. error() passes a constant's message to
 * RemoteServiceException.throwRemoteException, and its generic return type lets the call stand as
 * the result of a method with any return type.
 */
package com.zw.common.rpc;

import com.zw.common.result.FindMeConst;

public enum ErrorConst {

  C_DATA_ERROR(FindMeConst._DATA_ERROR),

  C_PASSWORD(FindMeConst._PASSWORD),

  C_INPUT_ERROR(FindMeConst._INPUT_ERROR),

  C_INPUT_EMPTY(FindMeConst._INPUT_EMPTY),

  C_INPUT_VALIDATE(FindMeConst._INPUT_VALIDATE),

  C_FAILURE(FindMeConst._FAILURE),

  C_EXISTS(FindMeConst._EXISTS),
  
  C_EMPTY(FindMeConst._EMPTY);

  private String msg;

  public <T> T error() {
    return RemoteServiceException.throwRemoteException(msg);
  }

  private ErrorConst(String msg) {
    this.msg = msg;
  }

}
