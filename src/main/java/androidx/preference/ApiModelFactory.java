/*
 * Builds platform model objects for ad selection, media sessions and credential providers through
 * static methods that each call one constructor and return the result. No method holds or shares
 * state, so they need no setup and can be called in any order. Builder methods return empty
 * builders for the caller to fill and build. The other methods pass their arguments through
 * unchanged, apart from one reordering for remote user info.
 */
package androidx.preference;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.AdSelectionFromOutcomesConfig;
import android.adservices.adselection.GetAdSelectionDataRequest;
import android.adservices.adselection.PersistAdSelectionResultRequest;
import android.adservices.adselection.ReportEventRequest;
import android.app.slice.Slice;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.service.credentials.Action;
import android.service.credentials.BeginGetCredentialOption;
import android.service.credentials.BeginGetCredentialRequest;
import android.service.credentials.BeginGetCredentialResponse;
import android.service.credentials.CreateEntry;
import android.service.credentials.CredentialEntry;

/**
 * Creates instances of platform API model classes.
 */
public final class ApiModelFactory {

  /*
   * android.adservices.adselection classes
   */
  public static AdSelectionConfig.Builder newAdSelectionConfigBuilder() {
    return new AdSelectionConfig.Builder();
  }

  public static AdSelectionFromOutcomesConfig.Builder newAdSelectionFromOutcomesConfigBuilder() {
    return new AdSelectionFromOutcomesConfig.Builder();
  }

  public static GetAdSelectionDataRequest.Builder newGetAdSelectionDataRequestBuilder() {
    return new GetAdSelectionDataRequest.Builder();
  }

  public static PersistAdSelectionResultRequest.Builder newPersistAdSelectionResultRequestBuilder() {
    return new PersistAdSelectionResultRequest.Builder();
  }

  public static ReportEventRequest.Builder newReportEventRequestBuilder(long adSelectionId, String eventKey,
          String eventData, int reportingDestinations) {
    // The four values go to the builder constructor in the same order, so the returned builder
    // already carries the selection id, event key, event data and destinations.
    return new ReportEventRequest.Builder(adSelectionId, eventKey, eventData, reportingDestinations);
  }

  /*
   * android.media.session Model
   */
  public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(String packageNameValue, int uidValue, int pidValue) {
    // Parameters arrive as uid then pid, but the platform constructor takes pid before uid, so the
    // two are swapped here; for uid 10001 and pid 4242 the call passes 4242 then 10001.
    return new MediaSessionManager.RemoteUserInfo(packageNameValue, pidValue, uidValue);
  }

  public static void doNothing() {}

  /*
   * android.service.credentials model types
   */
  public static Action newAction(Slice slice) {
    return new Action(slice);
  }

  public static BeginGetCredentialOption newBeginGetCredentialOption(String id, String type, Bundle data) {
    return new BeginGetCredentialOption(id, type, data);
  }

  public static BeginGetCredentialRequest.Builder newBeginGetCredentialRequestBuilder() {
    return new BeginGetCredentialRequest.Builder();
  }

  public static BeginGetCredentialResponse.Builder newBeginGetCredentialResponseBuilder() {
    return new BeginGetCredentialResponse.Builder();
  }

  public static CreateEntry newCreateEntry(Slice slice) {
    return new CreateEntry(slice);
  }

  public static CredentialEntry newCredentialEntry(BeginGetCredentialOption option, Slice slice) {
    // The entry is tied to the given option, and both the option and the slice are handed to the
    // constructor as they are.
    return new CredentialEntry(option, slice);
  }

  /**
   * Like doNothing, this method and the two after it have empty bodies and return without any
   * effect.
   */
  public static void noOp() {}

  public static void idle() {}

  public static void skip() {}
}
