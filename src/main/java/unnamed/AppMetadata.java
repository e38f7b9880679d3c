package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-app values. Every accessor first calls checkInitialized() on the task runner. A setter
 * sets the dirty flag only when the stored value actually changes, and only markClean() clears it.
 */
public final class AppMetadata {
  public final String appId;
  public String appName;
  public String appInstanceId;
  public String appStore;
  public String appVersion;
  public long firstInstallTime;
  public long lastInstallTime;
  public long lastDeviceTime;
  public long lastLogTime;
  public String firebaseInstanceId;
  public String installReferrer;
  public String appLabel;
  public long lastBundleTime;
  public long utcOffset;
  public long trialStartTime;
  public long localSequence;
  public long createdTime;
  public long firstSeenTime;
  public String packageName;
  public long bundleIndex;

  public final AppContext appContext;
  public long lastEventTime;
  public long lastAdTime;
  public boolean trackingEnabled;
  public Boolean adStorageConsent;
  public String deviceId;
  public long engagementTime;
  public long dailyEventCount;
  public List<String> eventNames;
  public boolean measurementEnabled;
  public boolean consentGranted;
  public long firstOpenTimestamp;
  /** Set when any value changes; cleared by markClean(). */
  public boolean dirty;

  /**
   * appContext must be non-null and appId non-empty. appId is final and has no setter, so it
   * identifies this record for its whole lifetime.
   */
  public AppMetadata(AppContext appContext, String appId) {
    Preconditions.checkNotNull(appContext);
    Preconditions.checkNotEmpty(appId);
    this.appContext = appContext;
    this.appId = appId;
    // The task runner must already be initialized when the record is built, not just when it is
    // first read.
    this.appContext.getTaskRunner().checkInitialized();
  }

  public final boolean getMeasurementEnabled() {
    appContext.getTaskRunner().checkInitialized();
    return measurementEnabled;
  }

  /** Returns the bundle index. */
  public final long getBundleIndex() {
    appContext.getTaskRunner().checkInitialized();
    return bundleIndex;
  }

  public final long getLastEventTime() {
    appContext.getTaskRunner().checkInitialized();
    return lastEventTime;
  }

  public final long getEngagementTime() {
    appContext.getTaskRunner().checkInitialized();
    return engagementTime;
  }

  /** Increments the bundle index in memory, wrapping to 0 past Integer.MAX_VALUE. */
  public final void incrementBundleIndex() {
    appContext.getTaskRunner().checkInitialized();
    // The index is kept within the int range even though the field is a long. For example,
    // 2147483647 + 1 = 2147483648 is above Integer.MAX_VALUE, so it becomes 0 and a warning is
    // logged.
    long next = bundleIndex + 1;
    if (next > Integer.MAX_VALUE) {
      appContext.getLogger().warn().log("Bundle index overflow. appId", AppIdFormatter.format(appId));
      next = 0;
    }
    // Dirty is set with no comparison because the stored index always differs after an increment
    // or a wrap.
    this.dirty = true;
    this.bundleIndex = next;
  }

  public final long getFirstOpenTimestamp() {
    appContext.getTaskRunner().checkInitialized();
    return firstOpenTimestamp;
  }

  public final long getLastBundleTime() {
    appContext.getTaskRunner().checkInitialized();
    return lastBundleTime;
  }

  /** Returns the last log timestamp. */
  public final long getLastLogTime() {
    appContext.getTaskRunner().checkInitialized();
    return lastLogTime;
  }

  public final long getLocalSequence() {
    appContext.getTaskRunner().checkInitialized();
    return localSequence;
  }

  /** Returns true if a value changed since the last markClean(). */
  public final boolean isDirty() {
    appContext.getTaskRunner().checkInitialized();
    return dirty;
  }

  /** Marks the record dirty if the value changes; empty values are stored as null. */
  public final void setAppVersion(String appVersion) {
    appContext.getTaskRunner().checkInitialized();
    // Empty strings are turned into null before the comparison. Replacing "" with null, or null
    // with "", therefore never marks the record dirty.
    if (TextUtils.isEmpty(appVersion)) {
      appVersion = null;
    }
    // The |= keeps the flag set once it is raised. Changing a value and then setting it back still
    // leaves the record dirty until markClean().
    this.dirty |= !NullSafeEquals.areStringsEqual(this.appVersion, appVersion);
    this.appVersion = appVersion;
  }

  /** Marks the record dirty if the value changes; empty values are stored as null. */
  public final void setAppLabel(String appLabel) {
    appContext.getTaskRunner().checkInitialized();
    if (TextUtils.isEmpty(appLabel)) {
      appLabel = null;
    }
    this.dirty |= !NullSafeEquals.areStringsEqual(this.appLabel, appLabel);
    this.appLabel = appLabel;
  }

  /** Marks the record dirty if the value changes; empty values are stored as null. */
  public final void setDeviceId(String deviceId) {
    appContext.getTaskRunner().checkInitialized();
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = null;
    }
    this.dirty |= !NullSafeEquals.areStringsEqual(this.deviceId, deviceId);
    this.deviceId = deviceId;
  }

  /** Marks the record dirty if the value changes. */
  public final void setPackageName(String packageName) {
    appContext.getTaskRunner().checkInitialized();
    // Unlike the app version, label and device id, this value is not normalized. "" and null are
    // treated as different values here.
    this.dirty |= !NullSafeEquals.areStringsEqual(this.packageName, packageName);
    this.packageName = packageName;
  }

  /** Marks the record dirty if the value changes. */
  public final void setAppName(String appName) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= !NullSafeEquals.areStringsEqual(this.appName, appName);
    this.appName = appName;
  }

  /** Marks the record dirty if the value changes. */
  public final void setFirebaseInstanceId(String firebaseInstanceId) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= !NullSafeEquals.areStringsEqual(this.firebaseInstanceId, firebaseInstanceId);
    this.firebaseInstanceId = firebaseInstanceId;
  }

  /** Marks the record dirty if the value changes. */
  public final void setAppStore(String appStore) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= !NullSafeEquals.areStringsEqual(this.appStore, appStore);
    this.appStore = appStore;
  }

  /** Marks the record dirty if the value changes. */
  public final void setEngagementTime(long engagementTime) {
    appContext.getTaskRunner().checkInitialized();
    // The dirty check uses plain primitive inequality, so any different number counts as a change,
    // including zero.
    this.dirty |= this.engagementTime != engagementTime;
    this.engagementTime = engagementTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setFirstOpenTimestamp(long firstOpenTimestamp) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.firstOpenTimestamp != firstOpenTimestamp;
    this.firstOpenTimestamp = firstOpenTimestamp;
  }

  /** Sets the dirty flag to false. */
  public final void markClean() {
    appContext.getTaskRunner().checkInitialized();
    // This clears only the flag and does not touch any stored value. It should be called once the
    // current values have been handled, or later changes are merged into the same dirty state.
    dirty = false;
  }

  /** Returns the appId for this app. */
  public final String getAppId() {
    appContext.getTaskRunner().checkInitialized();
    return appId;
  }

  /** Returns the appInstanceId for this app. */
  public final String getAppInstanceId() {
    appContext.getTaskRunner().checkInitialized();
    return appInstanceId;
  }

  /** Returns the app version for this app. */
  public final String getAppVersion() {
    appContext.getTaskRunner().checkInitialized();
    return appVersion;
  }

  /** Returns the app label for this app. */
  public final String getAppLabel() {
    appContext.getTaskRunner().checkInitialized();
    return appLabel;
  }

  /** Returns the device id for this app. */
  public final String getDeviceId() {
    appContext.getTaskRunner().checkInitialized();
    return deviceId;
  }

  /** Returns the packageName. */
  public final String getPackageName() {
    appContext.getTaskRunner().checkInitialized();
    return packageName;
  }

  /** Returns the appName. */
  public final String getAppName() {
    appContext.getTaskRunner().checkInitialized();
    return appName;
  }

  /** Returns the first install time for this app. */
  public final long getFirstInstallTime() {
    appContext.getTaskRunner().checkInitialized();
    return firstInstallTime;
  }

  /** Returns the last install time for this app. */
  public final long getLastInstallTime() {
    appContext.getTaskRunner().checkInitialized();
    return lastInstallTime;
  }

  /** Returns the Firebase instance id. */
  public final String getFirebaseInstanceId() {
    appContext.getTaskRunner().checkInitialized();
    return firebaseInstanceId;
  }

  public final long getTrialStartTime() {
    appContext.getTaskRunner().checkInitialized();
    return trialStartTime;
  }

  /** Returns the app store value for the app. */
  public final String getAppStore() {
    appContext.getTaskRunner().checkInitialized();
    return appStore;
  }

  public final long getUtcOffset() {
    appContext.getTaskRunner().checkInitialized();
    return utcOffset;
  }

  public final long getDailyEventCount() {
    appContext.getTaskRunner().checkInitialized();
    return dailyEventCount;
  }

  public final long getLastDeviceTime() {
    appContext.getTaskRunner().checkInitialized();
    return lastDeviceTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setAppInstanceId(String appInstanceId) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= !NullSafeEquals.areStringsEqual(this.appInstanceId, appInstanceId);
    this.appInstanceId = appInstanceId;
  }

  /** Marks the record dirty if the value changes. */
  public final void setLastBundleTime(long lastBundleTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.lastBundleTime != lastBundleTime;
    this.lastBundleTime = lastBundleTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setLastLogTime(long lastLogTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.lastLogTime != lastLogTime;
    this.lastLogTime = lastLogTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setLocalSequence(long localSequence) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.localSequence != localSequence;
    this.localSequence = localSequence;
  }

  /** Marks the record dirty if the value changes. */
  public final void setCreatedTime(long createdTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.createdTime != createdTime;
    this.createdTime = createdTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setFirstSeenTime(long firstSeenTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.firstSeenTime != firstSeenTime;
    this.firstSeenTime = firstSeenTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setLastAdTime(long lastAdTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.lastAdTime != lastAdTime;
    this.lastAdTime = lastAdTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setDailyEventCount(long dailyEventCount) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.dailyEventCount != dailyEventCount;
    this.dailyEventCount = dailyEventCount;
  }

  /** Marks the record dirty if the value changes. */
  public final void setLastDeviceTime(long lastDeviceTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.lastDeviceTime != lastDeviceTime;
    this.lastDeviceTime = lastDeviceTime;
  }

  /** Marks the record dirty if the value changes; the index must not be negative. */
  public final void setBundleIndex(long bundleIndex) {
    // The argument check runs before the initialized check. A negative index throws without
    // changing the index or the dirty flag.
    Preconditions.checkArgument(bundleIndex >= 0);
    appContext.getTaskRunner().checkInitialized();
    // Unlike incrementBundleIndex(), this does not wrap at Integer.MAX_VALUE. Any non-negative
    // long is stored as given.
    this.dirty |= this.bundleIndex != bundleIndex;
    this.bundleIndex = bundleIndex;
  }

  /** Marks the record dirty if the value changes. */
  public final void setLastEventTime(long lastEventTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.lastEventTime != lastEventTime;
    this.lastEventTime = lastEventTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setInstallReferrer(String installReferrer) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= !NullSafeEquals.areStringsEqual(this.installReferrer, installReferrer);
    this.installReferrer = installReferrer;
  }

  /** Returns the event names. */
  public final List<String> getEventNames() {
    appContext.getTaskRunner().checkInitialized();
    // This returns the stored list itself. Changes made through it do not set the dirty flag.
    return eventNames;
  }

  /** Marks the record dirty if the value changes. */
  public final void setLastInstallTime(long lastInstallTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.lastInstallTime != lastInstallTime;
    this.lastInstallTime = lastInstallTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setTrialStartTime(long trialStartTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.trialStartTime != trialStartTime;
    this.trialStartTime = trialStartTime;
  }

  /** Marks the record dirty if the value changes. */
  public final void setUtcOffset(long utcOffset) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.utcOffset != utcOffset;
    this.utcOffset = utcOffset;
  }

  /** Marks the record dirty if the value changes. */
  public final void setFirstInstallTime(long firstInstallTime) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.firstInstallTime != firstInstallTime;
    this.firstInstallTime = firstInstallTime;
  }

  /** Returns the stored install referrer and clears it. */
  public final String consumeInstallReferrer() {
    appContext.getTaskRunner().checkInitialized();
    String oldRef = installReferrer;
    // Clearing goes through the setter. Consuming a non-null referrer marks the record dirty,
    // while consuming when none is stored returns null and leaves the flag as it was.
    setInstallReferrer(null);
    return oldRef;
  }

  public final long getLastAdTime() {
    appContext.getTaskRunner().checkInitialized();
    return lastAdTime;
  }

  public final boolean getTrackingEnabled() {
    appContext.getTaskRunner().checkInitialized();
    return trackingEnabled;
  }

  public final Boolean getAdStorageConsent() {
    appContext.getTaskRunner().checkInitialized();
    return adStorageConsent;
  }

  /** Returns the createdTime for this app. */
  public final long getCreatedTime() {
    appContext.getTaskRunner().checkInitialized();
    return createdTime;
  }

  /** Returns the firstSeenTime for this app. */
  public final long getFirstSeenTime() {
    appContext.getTaskRunner().checkInitialized();
    return firstSeenTime;
  }

  /** Returns the install referrer for this app. */
  public final String getInstallReferrer() {
    appContext.getTaskRunner().checkInitialized();
    return installReferrer;
  }

  public final boolean getConsentGranted() {
    appContext.getTaskRunner().checkInitialized();
    return consentGranted;
  }

  /** Marks the record dirty if the value changes. */
  public final void setMeasurementEnabled(boolean measurementEnabled) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.measurementEnabled != measurementEnabled;
    this.measurementEnabled = measurementEnabled;
  }

  /** Marks the record dirty if the value changes. */
  public final void setConsentGranted(boolean consentGranted) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.consentGranted != consentGranted;
    this.consentGranted = consentGranted;
  }

  /** Marks the record dirty if the value changes. */
  public final void setTrackingEnabled(boolean trackingEnabled) {
    appContext.getTaskRunner().checkInitialized();
    this.dirty |= this.trackingEnabled != trackingEnabled;
    this.trackingEnabled = trackingEnabled;
  }

  /** Marks the record dirty if the value changes. */
  public final void setAdStorageConsent(Boolean adStorageConsent) {
    appContext.getTaskRunner().checkInitialized();
    // Null is a distinct state from TRUE and FALSE here. Moving between null and either value
    // marks the record dirty.
    this.dirty |= !NullSafeEquals.areEqual(this.adStorageConsent, adStorageConsent);
    this.adStorageConsent = adStorageConsent;
  }

  /** Stores a copy of the list and marks the record dirty if the value changes. */
  public final void setEventNames(List<String> eventNames) {
    appContext.getTaskRunner().checkInitialized();
    // When the lists compare equal, nothing is assigned and the existing list instance is kept.
    if (!NullSafeEquals.areEqual(this.eventNames, eventNames)) {
      this.dirty = true;
      // A copy is stored so that later changes to the caller's list cannot alter the stored names
      // without setting the dirty flag. A null list is stored as null.
      this.eventNames = eventNames != null ? new ArrayList<>(eventNames) : null;
    }
  }
}
