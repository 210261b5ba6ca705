/*
 * Holds one token string, read through getToken.
 */
package com.x.xjr.dataitems;

public class TokenInfo {
    private String token;

    public String getToken() {
        return this.token;
    }
}
