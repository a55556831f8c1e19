/*
 * Empty base type that response beans such as DefaultResponseBean extend.
 */
package com.common.unit.net;

public class BaseResponseBean  {

}
