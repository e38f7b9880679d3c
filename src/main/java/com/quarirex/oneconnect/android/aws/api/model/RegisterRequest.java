package com.quarirex.oneconnect.android.aws.api.model;

import unnamed.Sbb;

/**
 * The sign-up form: the fields SignUpValidator hands to AccountRepository.signUp.
 */
public class RegisterRequest {
  @Sbb("firstName")
  public String firstName = null;

  @Sbb("lastName")
  public String lastName = null;

  @Sbb("phone")
  public String phone = null;

  @Sbb("email")
  public String email = null;

  @Sbb("password")
  public String password = null;

  @Sbb("deviceId")
  public String deviceId = null;

  @Sbb("locale")
  public String locale = null;

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

}
