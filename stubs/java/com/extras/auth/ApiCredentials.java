// Stand-in for the search service's sign-in credentials (see CredentialsProvider).
package com.extras.auth;

public final class ApiCredentials {

  private final String key;
  private final String secret;

  ApiCredentials(String key, String secret) {
    this.key = key;
    this.secret = secret;
  }

  public String getKey() {
    return key;
  }

  public String getSecret() {
    return secret;
  }
}
