package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

public class LoginRequest {
  @Sbb("email")
  public String email = null;

  @Sbb("password")
  public String password = null;

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPassword(String password) {
    this.password = password;
  }

}
