/*
 * Holds a token, message, code and expiry time as text, with result nesting another SbcInfo.
 */
package com.my.banana.bl.bizinterface.model;

public class SbcInfo {
public String token;
public SbcInfo result;
public String msg;
public String code;
public String expireTime;
}
