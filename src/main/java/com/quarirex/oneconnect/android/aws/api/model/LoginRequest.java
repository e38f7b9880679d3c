/*
 * Carries the email and password of a login call under the same JSON keys; Gson's default settings
 * leave out any field still null.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
  @SerializedName("email")
  public String email = null;

  @SerializedName("password")
  public String password = null;

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPassword(String password) {
    this.password = password;
  }

}
