/*
 * Declares a typed HTTP client for a backend with many routes. Each method is bound to one route
 * by @ApiOperation, which gives the HTTP method and a path template. @ApiParameter binds an
 * argument to a path placeholder, a query string or a header by name. Routes that take a payload
 * take one model object with no annotation. Most routes return a model type from the model
 * package, with StatusResponse for most updates and deletes, and most paths also declare an
 * argument-less OPTIONS method. A raw execute call sits alongside the typed methods.
 */
package com.quarirex.oneconnect.android.aws.api;

import com.quarirex.oneconnect.android.aws.api.model.CategoriesResponse;
import com.quarirex.oneconnect.android.aws.api.model.CommunityBatchUpdateRequest;
import com.quarirex.oneconnect.android.aws.api.model.CommunityThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CreateCategoryRequest;
import com.quarirex.oneconnect.android.aws.api.model.CreateCategoryResponse;
import com.quarirex.oneconnect.android.aws.api.model.CreateLocationRequest;
import com.quarirex.oneconnect.android.aws.api.model.CreateLocationResponse;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingRequest;
import com.quarirex.oneconnect.android.aws.api.model.CreateThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.CreateWorkerRequest;
import com.quarirex.oneconnect.android.aws.api.model.CreateWorkerResponse;
import com.quarirex.oneconnect.android.aws.api.model.CredentialsResponse;
import com.quarirex.oneconnect.android.aws.api.model.ExportThingsResponse;
import com.quarirex.oneconnect.android.aws.api.model.ImportThingsRequest;
import com.quarirex.oneconnect.android.aws.api.model.ImportThingsResponse;
import com.quarirex.oneconnect.android.aws.api.model.LocationResponse;
import com.quarirex.oneconnect.android.aws.api.model.LocationsResponse;
import com.quarirex.oneconnect.android.aws.api.model.LoginRequest;
import com.quarirex.oneconnect.android.aws.api.model.RegisterRequest;
import com.quarirex.oneconnect.android.aws.api.model.ResourceSearchRequest;
import com.quarirex.oneconnect.android.aws.api.model.SearchThingsRequest;
import com.quarirex.oneconnect.android.aws.api.model.SearchThingsResponse;
import com.quarirex.oneconnect.android.aws.api.model.ServiceCentersResponse;
import com.quarirex.oneconnect.android.aws.api.model.ShadowResponse;
import com.quarirex.oneconnect.android.aws.api.model.StatusResponse;
import com.quarirex.oneconnect.android.aws.api.model.ThingResponse;
import com.quarirex.oneconnect.android.aws.api.model.ThingsResponse;
import com.quarirex.oneconnect.android.aws.api.model.UpdateShadowRequest;
import com.quarirex.oneconnect.android.aws.api.model.UpdateThingFirmwareRequest;
import com.quarirex.oneconnect.android.aws.api.model.UpdateThingRequest;
import com.quarirex.oneconnect.android.aws.api.model.WorkersResponse;

import unnamed.ApiRequest;
import unnamed.ApiResult;
import unnamed.ApiOperation;
import unnamed.ApiParameter;
import unnamed.ApiEndpoint;

@ApiEndpoint(endpoint = "https://api.us-east-1.dev.backend.example/v02_00")
public interface DevvtoolconnectserverlessClient {

    @ApiOperation(method = "DELETE", path = "/accounts/{accountId}/categories/{categoryId}")
    StatusResponse accountsAccountIdCategoriesCategoryIdDelete(@ApiParameter(name = "categoryId", location = "path") String categoryId,
                                                               @ApiParameter(name = "accountId", location = "path") String accountId);

    /**
     * Declares OPTIONS for the category item path. Like every OPTIONS declaration in this
     * interface, it takes no arguments and returns nothing.
     */
    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/categories/{categoryId}")
    void accountsAccountIdCategoriesCategoryIdOptions();

    @ApiOperation(method = "PUT", path = "/accounts/{accountId}/categories/{categoryId}")
    StatusResponse accountsAccountIdCategoriesCategoryIdPut(@ApiParameter(name = "categoryId", location = "path") String categoryId,
                                                            @ApiParameter(name = "accountId", location = "path") String accountId,
                                                            CreateCategoryRequest createCategoryRequest);

    /**
     * DELETE on the category's things sub-path. It carries a ResourceSearchRequest beside the two
     * path values, the same shape the location and worker sub-paths use.
     */
    @ApiOperation(method = "DELETE", path = "/accounts/{accountId}/categories/{categoryId}/things")
    StatusResponse accountsAccountIdCategoriesCategoryIdThingsDelete(@ApiParameter(name = "categoryId", location = "path") String categoryId,
                                                                     @ApiParameter(name = "accountId", location = "path") String accountId,
                                                                     ResourceSearchRequest resourceSearchRequest);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/categories/{categoryId}/things")
    void accountsAccountIdCategoriesCategoryIdThingsOptions();

    /**
     * Takes the same arguments in the same order as the DELETE on this sub-path, so a call site
     * switches between the two by HTTP method alone.
     */
    @ApiOperation(method = "PUT", path = "/accounts/{accountId}/categories/{categoryId}/things")
    StatusResponse accountsAccountIdCategoriesCategoryIdThingsPut(@ApiParameter(name = "categoryId", location = "path") String categoryId,
                                                                  @ApiParameter(name = "accountId", location = "path") String accountId,
                                                                  ResourceSearchRequest resourceSearchRequest);

    /**
     * Lists an account's categories. The account id is the only input, and no query filter is
     * declared.
     */
    @ApiOperation(method = "GET", path = "/accounts/{accountId}/categories")
    CategoriesResponse accountsAccountIdCategoriesGet(@ApiParameter(name = "accountId", location = "path") String accountId);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/categories")
    void accountsAccountIdCategoriesOptions();

    /**
     * POST on the collection path returns CreateCategoryResponse, whereas the PUT on the item path
     * returns only a StatusResponse.
     */
    @ApiOperation(method = "POST", path = "/accounts/{accountId}/categories")
    CreateCategoryResponse accountsAccountIdCategoriesPost(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                           CreateCategoryRequest createCategoryRequest);

    /**
     * Lists all locations of one account, with the account id as the only input.
     */
    @ApiOperation(method = "GET", path = "/accounts/{accountId}/locations")
    LocationsResponse accountsAccountIdLocationsGet(@ApiParameter(name = "accountId", location = "path") String accountId);

    /**
     * Like the category delete, the item id (locationId) comes before accountId in the argument
     * list, while the path puts accountId first.
     */
    @ApiOperation(method = "DELETE", path = "/accounts/{accountId}/locations/{locationId}")
    StatusResponse accountsAccountIdLocationsLocationIdDelete(@ApiParameter(name = "locationId", location = "path") String locationId,
                                                              @ApiParameter(name = "accountId", location = "path") String accountId);

    /**
     * Fetches one location as a LocationResponse, the single-item counterpart of the
     * LocationsResponse list.
     */
    @ApiOperation(method = "GET", path = "/accounts/{accountId}/locations/{locationId}")
    LocationResponse accountsAccountIdLocationsLocationIdGet(@ApiParameter(name = "locationId", location = "path") String locationId,
                                                             @ApiParameter(name = "accountId", location = "path") String accountId);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/locations/{locationId}")
    void accountsAccountIdLocationsLocationIdOptions();

    /**
     * PUT reuses CreateLocationRequest, mirroring how the category update reuses its create model.
     */
    @ApiOperation(method = "PUT", path = "/accounts/{accountId}/locations/{locationId}")
    StatusResponse accountsAccountIdLocationsLocationIdPut(@ApiParameter(name = "locationId", location = "path") String locationId,
                                                           @ApiParameter(name = "accountId", location = "path") String accountId,
                                                           CreateLocationRequest createLocationRequest);

    /**
     * The location things DELETE takes a ResourceSearchRequest, as the category and worker
     * sub-paths do.
     */
    @ApiOperation(method = "DELETE", path = "/accounts/{accountId}/locations/{locationId}/things")
    StatusResponse accountsAccountIdLocationsLocationIdThingsDelete(@ApiParameter(name = "locationId", location = "path") String locationId,
                                                                    @ApiParameter(name = "accountId", location = "path") String accountId,
                                                                    ResourceSearchRequest resourceSearchRequest);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/locations/{locationId}/things")
    void accountsAccountIdLocationsLocationIdThingsOptions();

    /**
     * Matches the DELETE above in arguments; only the HTTP method differs.
     */
    @ApiOperation(method = "PUT", path = "/accounts/{accountId}/locations/{locationId}/things")
    StatusResponse accountsAccountIdLocationsLocationIdThingsPut(@ApiParameter(name = "locationId", location = "path") String locationId,
                                                                 @ApiParameter(name = "accountId", location = "path") String accountId,
                                                                 ResourceSearchRequest resourceSearchRequest);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/locations")
    void accountsAccountIdLocationsOptions();

    /**
     * Creates a location under the account and returns CreateLocationResponse rather than a
     * status.
     */
    @ApiOperation(method = "POST", path = "/accounts/{accountId}/locations")
    CreateLocationResponse accountsAccountIdLocationsPost(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                          CreateLocationRequest createLocationRequest);

    /**
     * DELETE on the account's whole things collection takes a SearchThingsRequest. That is the
     * same type the search and export calls use, not the ResourceSearchRequest of the category,
     * location and worker sub-paths.
     */
    @ApiOperation(method = "DELETE", path = "/accounts/{accountId}/things")
    StatusResponse accountsAccountIdThingsDelete(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                 SearchThingsRequest searchThingsRequest);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/things/export")
    void accountsAccountIdThingsExportOptions();

    /**
     * Export is a POST rather than a GET because it takes a SearchThingsRequest object. Its result
     * type is ExportThingsResponse.
     */
    @ApiOperation(method = "POST", path = "/accounts/{accountId}/things/export")
    ExportThingsResponse accountsAccountIdThingsExportPost(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                           SearchThingsRequest searchThingsRequest);

    /**
     * The connected argument is the only query parameter in the interface and is typed as String,
     * so the caller passes its text form. accountId still binds to the path.
     */
    @ApiOperation(method = "GET", path = "/accounts/{accountId}/things")
    ThingsResponse accountsAccountIdThingsGet(@ApiParameter(name = "accountId", location = "path") String accountId,
                                              @ApiParameter(name = "connected", location = "query") String connected);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/things/import")
    void accountsAccountIdThingsImportOptions();

    /**
     * Import takes an ImportThingsRequest and returns ImportThingsResponse. It is the only route
     * using these two models.
     */
    @ApiOperation(method = "POST", path = "/accounts/{accountId}/things/import")
    ImportThingsResponse accountsAccountIdThingsImportPost(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                           ImportThingsRequest importThingsRequest);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/things")
    void accountsAccountIdThingsOptions();

    /**
     * Creates a thing under an account and returns CreateThingResponse.
     */
    @ApiOperation(method = "POST", path = "/accounts/{accountId}/things")
    CreateThingResponse accountsAccountIdThingsPost(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                    CreateThingRequest createThingRequest);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/things/search")
    void accountsAccountIdThingsSearchOptions();

    /**
     * Search is a POST that sends its criteria as a SearchThingsRequest and returns
     * SearchThingsResponse. The same request type drives the export and the bulk delete.
     */
    @ApiOperation(method = "POST", path = "/accounts/{accountId}/things/search")
    SearchThingsResponse accountsAccountIdThingsSearchPost(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                           SearchThingsRequest searchThingsRequest);

    /**
     * Lists the workers of an account as a WorkersResponse.
     */
    @ApiOperation(method = "GET", path = "/accounts/{accountId}/workers")
    WorkersResponse accountsAccountIdWorkersGet(@ApiParameter(name = "accountId", location = "path") String accountId);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/workers")
    void accountsAccountIdWorkersOptions();

    /**
     * Creates a worker. The CreateWorkerRequest model is reused by the worker PUT below.
     */
    @ApiOperation(method = "POST", path = "/accounts/{accountId}/workers")
    CreateWorkerResponse accountsAccountIdWorkersPost(@ApiParameter(name = "accountId", location = "path") String accountId,
                                                      CreateWorkerRequest createWorkerRequest);

    /**
     * workerId precedes accountId in the argument list, in the same item-then-account order as the
     * category and location deletes.
     */
    @ApiOperation(method = "DELETE", path = "/accounts/{accountId}/workers/{workerId}")
    StatusResponse accountsAccountIdWorkersWorkerIdDelete(@ApiParameter(name = "workerId", location = "path") String workerId,
                                                          @ApiParameter(name = "accountId", location = "path") String accountId);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/workers/{workerId}")
    void accountsAccountIdWorkersWorkerIdOptions();

    /**
     * Updating a worker takes the same CreateWorkerRequest as creating one and returns only a
     * StatusResponse.
     */
    @ApiOperation(method = "PUT", path = "/accounts/{accountId}/workers/{workerId}")
    StatusResponse accountsAccountIdWorkersWorkerIdPut(@ApiParameter(name = "workerId", location = "path") String workerId,
                                                       @ApiParameter(name = "accountId", location = "path") String accountId,
                                                       CreateWorkerRequest createWorkerRequest);

    /**
     * The worker things DELETE has the same argument shape as the category and location things
     * routes: item id, account id, then a ResourceSearchRequest.
     */
    @ApiOperation(method = "DELETE", path = "/accounts/{accountId}/workers/{workerId}/things")
    StatusResponse accountsAccountIdWorkersWorkerIdThingsDelete(@ApiParameter(name = "workerId", location = "path") String workerId,
                                                                @ApiParameter(name = "accountId", location = "path") String accountId,
                                                                ResourceSearchRequest resourceSearchRequest);

    @ApiOperation(method = "OPTIONS", path = "/accounts/{accountId}/workers/{workerId}/things")
    void accountsAccountIdWorkersWorkerIdThingsOptions();

    /**
     * Differs from the DELETE above only in HTTP method.
     */
    @ApiOperation(method = "PUT", path = "/accounts/{accountId}/workers/{workerId}/things")
    StatusResponse accountsAccountIdWorkersWorkerIdThingsPut(@ApiParameter(name = "workerId", location = "path") String workerId,
                                                             @ApiParameter(name = "accountId", location = "path") String accountId,
                                                             ResourceSearchRequest resourceSearchRequest);

    @ApiOperation(method = "OPTIONS", path = "/admin/community")
    void adminCommunityOptions();

    /**
     * POST on the admin community path declares no arguments and returns nothing, so a caller can
     * send no payload through this method and gets no response data back.
     */
    @ApiOperation(method = "POST", path = "/admin/community")
    void adminCommunityPost();

    @ApiOperation(method = "OPTIONS", path = "/community")
    void communityOptions();

    /**
     * The community POST takes one CommunityBatchUpdateRequest and returns a StatusResponse. It
     * has no path placeholders.
     */
    @ApiOperation(method = "POST", path = "/community")
    StatusResponse communityPost(CommunityBatchUpdateRequest communityBatchUpdateRequest);

    /**
     * Reads the community record for one thing by its name as a CommunityThingResponse.
     */
    @ApiOperation(method = "GET", path = "/community/{thingName}")
    CommunityThingResponse communityThingNameGet(@ApiParameter(name = "thingName", location = "path") String thingName);

    @ApiOperation(method = "OPTIONS", path = "/community/{thingName}")
    void communityThingNameOptions();

    @ApiOperation(method = "OPTIONS", path = "/login")
    void loginOptions();

    /**
     * Login sends a LoginRequest and returns CredentialsResponse, the same result type as refresh
     * and register.
     */
    @ApiOperation(method = "POST", path = "/login")
    CredentialsResponse loginPost(LoginRequest loginRequest);

    /**
     * The refresh token is sent in a header named RefreshToken rather than in a payload. The
     * parameter keeps that exact capitalized name to match the header, and the call returns a
     * CredentialsResponse like login.
     */
    @ApiOperation(method = "GET", path = "/refresh")
    CredentialsResponse refreshGet(@ApiParameter(name = "RefreshToken", location = "header") String RefreshToken);

    @ApiOperation(method = "OPTIONS", path = "/refresh")
    void refreshOptions();

    @ApiOperation(method = "OPTIONS", path = "/register")
    void registerOptions();

    /**
     * Register takes a RegisterRequest and yields a CredentialsResponse, so code handling login
     * results can handle register results the same way.
     */
    @ApiOperation(method = "POST", path = "/register")
    CredentialsResponse registerPost(RegisterRequest registerRequest);

    /**
     * The email is placed in the URL path. The method is declared void, so nothing from the
     * response reaches the caller.
     */
    @ApiOperation(method = "GET", path = "/service_center/accounts/{email}/things")
    void serviceCenterAccountsEmailThingsGet(@ApiParameter(name = "email", location = "path") String email);

    @ApiOperation(method = "OPTIONS", path = "/service_center/accounts/{email}/things")
    void serviceCenterAccountsEmailThingsOptions();

    /**
     * Fetches the service center list as a ServiceCentersResponse. It takes no arguments.
     */
    @ApiOperation(method = "GET", path = "/service_center")
    ServiceCentersResponse serviceCenterGet();

    @ApiOperation(method = "OPTIONS", path = "/service_center")
    void serviceCenterOptions();

    /**
     * The mac value is the only input and is bound to the path. The DELETE returns nothing to the
     * caller.
     */
    @ApiOperation(method = "DELETE", path = "/service_center/things/{mac}")
    void serviceCenterThingsMacDelete(@ApiParameter(name = "mac", location = "path") String mac);

    /**
     * GET on the same mac path is also declared void, so a caller gets no typed result from it.
     */
    @ApiOperation(method = "GET", path = "/service_center/things/{mac}")
    void serviceCenterThingsMacGet(@ApiParameter(name = "mac", location = "path") String mac);

    @ApiOperation(method = "OPTIONS", path = "/service_center/things/{mac}")
    void serviceCenterThingsMacOptions();

    @ApiOperation(method = "OPTIONS", path = "/service_center/things")
    void serviceCenterThingsOptions();

    /**
     * POST on the service center things path declares no arguments and no return value.
     */
    @ApiOperation(method = "POST", path = "/service_center/things")
    void serviceCenterThingsPost();

    @ApiOperation(method = "OPTIONS", path = "/surveys/{surveyName}")
    void surveysSurveyNameOptions();

    /**
     * The survey name is bound to the path and is the only argument; no survey payload object is
     * declared.
     */
    @ApiOperation(method = "POST", path = "/surveys/{surveyName}")
    void surveysSurveyNamePost(@ApiParameter(name = "surveyName", location = "path") String surveyName);

    /**
     * Deletes a thing by name and returns a StatusResponse, like most of the single-thing routes
     * below.
     */
    @ApiOperation(method = "DELETE", path = "/things/{thingName}")
    StatusResponse thingsThingNameDelete(@ApiParameter(name = "thingName", location = "path") String thingName);

    @ApiOperation(method = "OPTIONS", path = "/things/{thingName}/firmware")
    void thingsThingNameFirmwareOptions();

    /**
     * PATCH on the firmware sub-path takes an UpdateThingFirmwareRequest. It is the only route
     * using that model.
     */
    @ApiOperation(method = "PATCH", path = "/things/{thingName}/firmware")
    StatusResponse thingsThingNameFirmwarePatch(@ApiParameter(name = "thingName", location = "path") String thingName,
                                                UpdateThingFirmwareRequest updateThingFirmwareRequest);

    /**
     * Reads one thing by name as a ThingResponse.
     */
    @ApiOperation(method = "GET", path = "/things/{thingName}")
    ThingResponse thingsThingNameGet(@ApiParameter(name = "thingName", location = "path") String thingName);

    @ApiOperation(method = "DELETE", path = "/things/{thingName}/links/{linkId}")
    StatusResponse thingsThingNameLinksLinkIdDelete(@ApiParameter(name = "linkId", location = "path") String linkId,
                                                    @ApiParameter(name = "thingName", location = "path") String thingName);

    @ApiOperation(method = "OPTIONS", path = "/things/{thingName}/links/{linkId}")
    void thingsThingNameLinksLinkIdOptions();

    /**
     * PUT on a link takes only the two path values and declares no request object.
     */
    @ApiOperation(method = "PUT", path = "/things/{thingName}/links/{linkId}")
    StatusResponse thingsThingNameLinksLinkIdPut(@ApiParameter(name = "linkId", location = "path") String linkId,
                                                 @ApiParameter(name = "thingName", location = "path") String thingName);

    /**
     * DELETE on the lost sub-path takes only the thing name.
     */
    @ApiOperation(method = "DELETE", path = "/things/{thingName}/lost")
    StatusResponse thingsThingNameLostDelete(@ApiParameter(name = "thingName", location = "path") String thingName);

    @ApiOperation(method = "OPTIONS", path = "/things/{thingName}/lost")
    void thingsThingNameLostOptions();

    /**
     * The PUT on the lost sub-path matches the DELETE in arguments and return type, so the two
     * differ only in HTTP method.
     */
    @ApiOperation(method = "PUT", path = "/things/{thingName}/lost")
    StatusResponse thingsThingNameLostPut(@ApiParameter(name = "thingName", location = "path") String thingName);

    @ApiOperation(method = "OPTIONS", path = "/things/{thingName}")
    void thingsThingNameOptions();

    /**
     * PATCH and the PUT below both take the same UpdateThingRequest. Which method a caller picks
     * is the only difference in the call.
     */
    @ApiOperation(method = "PATCH", path = "/things/{thingName}")
    StatusResponse thingsThingNamePatch(@ApiParameter(name = "thingName", location = "path") String thingName,
                                        UpdateThingRequest updateThingRequest);

    /**
     * PUT on the thing path takes the same arguments as the PATCH above and also returns a
     * StatusResponse.
     */
    @ApiOperation(method = "PUT", path = "/things/{thingName}")
    StatusResponse thingsThingNamePut(@ApiParameter(name = "thingName", location = "path") String thingName,
                                      UpdateThingRequest updateThingRequest);

    /**
     * Reads a thing's shadows as a ShadowResponse, keyed only by the thing name.
     */
    @ApiOperation(method = "GET", path = "/things/{thingName}/shadows")
    ShadowResponse thingsThingNameShadowsGet(@ApiParameter(name = "thingName", location = "path") String thingName);

    @ApiOperation(method = "OPTIONS", path = "/things/{thingName}/shadows")
    void thingsThingNameShadowsOptions();

    /**
     * Writes shadows with an UpdateShadowRequest. The reply is a StatusResponse, not the updated
     * ShadowResponse, so a caller needing the new state must issue the GET above.
     */
    @ApiOperation(method = "PUT", path = "/things/{thingName}/shadows")
    StatusResponse thingsThingNameShadowsPut(@ApiParameter(name = "thingName", location = "path") String thingName,
                                             UpdateShadowRequest updateShadowRequest);

    ApiResult execute(ApiRequest request);
}
