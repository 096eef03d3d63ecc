// Stand-in for the sign-in service that hands out search credentials: one fixed demo key and secret.
package com.extras.auth;

public final class CredentialsProvider {

  public static ApiCredentials obtain() {
    return new ApiCredentials("demo-key", "demo-secret");
  }
}
