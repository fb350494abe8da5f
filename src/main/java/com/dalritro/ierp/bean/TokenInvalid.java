/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.dalritro.ierp.bean;

public class TokenInvalid {
   // 令牌失效
}
