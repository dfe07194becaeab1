// Stand-in for Firebase Authentication's AuthResult: the result of a sign-in (plain stand-in).
package com.google.firebase.auth;

/**
 * Declares no methods, unlike Firebase's AuthResult, which has getUser, getCredential and
 * getAdditionalUserInfo.
 */
public interface AuthResult {
}
