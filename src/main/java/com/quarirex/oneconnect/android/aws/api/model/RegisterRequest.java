/*
 * Collects the sign-up fields through plain setters, and Gson writes each public field under the
 * JSON key in its annotation. A field that is never set stays null, and Gson's default
 * serialization leaves it out of the body, so only the fields set are sent.
 */
package com.quarirex.oneconnect.android.aws.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-up form: the fields SignUpValidator hands to AccountRepository.signUp.
 */
public class RegisterRequest {
  @SerializedName("firstName")
  public String firstName = null;

  @SerializedName("lastName")
  public String lastName = null;

  @SerializedName("phone")
  public String phone = null;

  @SerializedName("email")
  public String email = null;

  @SerializedName("password")
  public String password = null;

  /**
   * deviceId and locale are sent as given; nothing here checks their format or whether they are
   * present.
   */
  @SerializedName("deviceId")
  public String deviceId = null;

  @SerializedName("locale")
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
