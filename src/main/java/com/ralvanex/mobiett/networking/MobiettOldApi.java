/*
 * Declares the Retrofit 1 endpoints the app calls on its main backend, each returning an RxJava
 * Observable whose request is made when it is subscribed. The interface holds no state; a
 * RestAdapter turns it into an implementation. Each method's annotations build the URL from fixed
 * path text, @Path values placed into the path and @Query values appended as parameters. Bodies
 * and replies are converted to and from the model classes or raw JsonObjects. Some paths carry
 * fixed filters, such as a city or type, inside the path text itself.
 */
package com.ralvanex.mobiett.networking;

import com.ralvanex.mobiett.models.busLineAnnouncement.BusLineAnnouncement;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.newmodels.ParkingPointsData;
import com.ralvanex.mobiett.models.newmodels.PassengerWaiting.PassengerWaitingPost;
import com.ralvanex.mobiett.models.newmodels.PassengerWaiting.PassengerWaitingResponse;
import com.ralvanex.mobiett.models.newmodels.TopUpsData;
import com.ralvanex.mobiett.models.newmodels.UserProfileControl;
import com.ralvanex.mobiett.models.newmodels.evulation.EvaluationPost;
import com.ralvanex.mobiett.models.newmodels.evulation.EvaluationResponse;
import com.ralvanex.mobiett.models.newmodels.infoPreference.UserInfoPreference;
import com.ralvanex.mobiett.models.newmodels.infoPreference.UserInfoPreferenceResponse;
import com.ralvanex.mobiett.models.newmodels.profile.DistrictModel;
import com.ralvanex.mobiett.models.newmodels.profile.PhoneAndSmsCodeModel;
import com.ralvanex.mobiett.models.newmodels.profile.PhoneModel;
import com.ralvanex.mobiett.models.newmodels.profile.UserProfile;
import com.ralvanex.mobiett.models.oldModels.AdvanceAlarm;
import com.ralvanex.mobiett.models.oldModels.Advertisement;
import com.ralvanex.mobiett.models.oldModels.Announcement;
import com.ralvanex.mobiett.models.oldModels.Bus;
import com.ralvanex.mobiett.models.oldModels.BusLine;
import com.ralvanex.mobiett.models.oldModels.City;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;
import com.ralvanex.mobiett.models.oldModels.Device;
import com.ralvanex.mobiett.models.oldModels.DutyCycle;
import com.ralvanex.mobiett.models.oldModels.Favorite;
import com.ralvanex.mobiett.models.oldModels.JourneySearch;
import com.ralvanex.mobiett.models.oldModels.LiveBus;
import com.ralvanex.mobiett.models.oldModels.LiveBusLine;
import com.ralvanex.mobiett.models.oldModels.NearestBusStop;
import com.ralvanex.mobiett.models.oldModels.OutRun;
import com.ralvanex.mobiett.models.oldModels.Search;
import com.ralvanex.mobiett.models.oldModels.StopAnnouncement;
import com.ralvanex.mobiett.models.oldModels.Time_Table;

import java.util.ArrayList;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;
import com.google.gson.JsonObject;

public interface MobiettOldApi {

    /**
     * No separator is added, so the action string is exactly "com.ralvanex.mobiettTOKEN_UPDATED";
     * senders and receivers must match it character for character.
     */
    String TOKEN_UPDATED_ACTION = "com.ralvanex.mobiett" + "TOKEN_UPDATED";

    /**
     * The device type filter is fixed in the path, so this always asks for the Android city list
     * and takes no arguments.
     */
    @GET("/cities?type=ANDROID")
    public Observable<ArrayList<City>> getCities();

    /**
     * Sends the whole Device as the body and parses the reply into a new Device object rather than
     * updating the argument.
     */
    @PUT("/devices")
    public Observable<Device> putRegisterDevice(@Body Device mDevice);

    /**
     * Both the metrobus type and cityId=1 are fixed in the path, so this returns the same stop
     * list whatever city the user has chosen.
     */
    @GET("/busstops/find?type=metrobus&cityId=1")
    public Observable<ArrayList<BusStop>> getMetrobusLine();

    /**
     * cityId is a String here but an Integer in the bus-stop calls below; either way it reaches
     * the URL as text, e.g. ?cityId=1.
     */
    @GET("/buslines")
    public Observable<ArrayList<BusLine>> getCityBusLines(@Query("cityId") String cityId);

    /**
     * Returns a list, unlike getBanners, which parses a single Advertisement.
     */
    @GET("/advertisement/sidemenu")
    public Observable<ArrayList<Advertisement>> getMenuAdvertisement();

    /**
     * active=true is literal path text, not a query parameter, so the URL is
     * /announcements/active=true?cityId=... and the server must route on that path.
     */
    @GET("/announcements/active=true")
    public Observable<ArrayList<Announcement>> getAnnouncements(@Query("cityId") String cityId);

    //*----------------PROFİLE SETTİNG--------------------------

    @GET("/user.profile/profile/{guid}")
    public Observable<UserProfile> getProfile(@Path("guid") String guid);

    /**
     * Registration and updateUserRegister send the same UserProfile type; only the method, POST
     * versus PUT, and the path decide whether a profile is created or changed.
     */
    @POST("/user.profile/register")
    public Observable<UserProfile> postUserRegister(@Body UserProfile userProfile);

    @PUT("/user.profile/update")
    public Observable<UserProfile> updateUserRegister(@Body UserProfile userProfile);

    //*---------------------FAVORİ-----------------------

    @GET("/devices/user/{userGuid}/favorites")
    public Observable<ArrayList<Favorite>> getFavorites(@Path("userGuid") String userGuid, @Query("cityId") String cityId);

    /**
     * Both path values are required; the reply is taken as a raw JsonObject, so no model is parsed
     * for a delete.
     */
    @DELETE("/devices/user/{userGuid}/favorites/{id}")
    public Observable<JsonObject> deleteFavori(@Path("userGuid") String userGuid, @Path("id") String id);

    /**
     * Mixes a path segment, a raw JsonObject body and a cityId query, giving
     * /devices/user/{userGuid}/favorites?cityId=...
     */
    @POST("/devices/user/{userGuid}/favorites")
    public Observable<Favorite> putFavorites(@Path("userGuid") String userGuid, @Body JsonObject favoritesPost, @Query("cityId") String cityId);

    /**
     * Uses the same user guid as the profile calls but a separate found path, returning a
     * UserProfileControl instead of a profile.
     */
    @GET("/user.profile/profile/found/{userGuid}")
    public Observable<UserProfileControl> getUserProfileControl(@Path("userGuid") String userGuid);

    /**
     * Here cityId is a path segment, not a query, so a null value fails when the call is built.
     */
    @GET("/advertisement/city/{cityId}")
    public Observable<Advertisement> getBanners(@Path("cityId") String cityId);

    //*-----------------BUS LİNE LİVEBUS------------------------

    @GET("/busstops/code/{code}/buses")
    public Observable<ArrayList<LiveBusLine>> getLiveBusLine(@Query("cityId") Integer cityId, @Path("code") String code);

    /**
     * Same stop code path as getLiveBusLine but asks for the lines serving the stop instead of the
     * live buses.
     */
    @GET("/busstops/code/{code}/buslines")
    public Observable<ArrayList<BusLine>> getBusline(@Query("cityId") Integer cityId, @Path("code") String code);

    /**
     * Returns one Time_Table object for the line code, not a list.
     */
    @GET("/buslines/code/{code}/timetable")
    public Observable<Time_Table> getBuslineTimeTable(@Query("cityId") Integer cityId, @Path("code") String code);

    @GET("/buslines/code/{code}/buses/direction={direction}")
    public Observable<ArrayList<Bus>> getBusLineBuses(@Query("cityId") Integer cityId, @EncodedPath("code") String code, @Path("direction") DIRECTION_TYPE direction);

    //*-----------------OUT RUN  LİVEBUS-----------------------

    @GET("/outruns/line/{line}")
    public Observable<ArrayList<OutRun>> getOutruns(@Path("line") String line);

    /**
     * outrun is a path segment, while liveBus and description are query parameters that are
     * dropped from the URL when null.
     */
    @GET("/outruns/outrun/{outrun}")
    public Observable<ArrayList<Bus>> getOutrunBusLineBuses(@Path("outrun") String outrun, @Query("liveBus") String liveBus, @Query("description") String description);

    //*---------------alarm-------------
    @GET("/devices/user/{userGuid}/advancedalarm")
    public Observable<ArrayList<AdvanceAlarm>> getAdvanceAlarm(@Path("userGuid") String userGuid);

    /**
     * alarmId is an Integer, so a null id fails when the request is built; the deleted alarm is
     * parsed from the reply.
     */
    @DELETE("/devices/user/{userGuid}/advancedalarm/{alarmId}")
    public Observable<AdvanceAlarm> deleteAdvanceAlarm(@Path("userGuid") String userGuid, @Path("alarmId") Integer alarmId);

    /**
     * Sends the full AdvanceAlarm as body under the given id and returns the raw JSON reply.
     */
    @PUT("/devices/user/{userGuid}/advancedalarm/{alarmId}")
    public Observable<JsonObject> editAlarm(@Path("userGuid") String userGuid, @Path("alarmId") Integer alarmId, @Body AdvanceAlarm advanceAlarm);

    /**
     * Unlike createAlarm, this posts to "/alarm" and returns a plain JsonObject.
     */
    @POST("/devices/user/{userGuid}/alarm")
    public Observable<JsonObject> createdFastAlarm(@Path("userGuid") String userGuid, @Body JsonObject post);

    /**
     * Takes a raw JsonObject body, so the caller builds the fields by hand, but the reply is
     * parsed into an AdvanceAlarm.
     */
    @POST("/devices/user/{userGuid}/advancedalarm")
    public Observable<AdvanceAlarm> createAlarm(@Path("userGuid") String userGuid, @Body JsonObject post);

    //*-----------------live bus info---------------

    @GET("/outruns/outrun/liveBus/{lineId}/doorNo/{doorNo}")
    public Observable<LiveBus> getBusForLiveBusInfo(@Path("lineId") String lineId, @Path("doorNo") String doorNo, @Query("liveBus") String liveBus, @Query("description") String description);

    /**
     * Uses the same description query as getBusForLiveBusInfo, with lineId as a path segment.
     */
    @GET("/outruns/outrun/stop/{lineId}")
    public Observable<ArrayList<BusStop>> getStopsForLiveBusInfo(@Path("lineId") String lineId, @Query("description") String description);

    //*---------------JourneySearch-----------------------------

    @GET("/search/{keyword}")
    public Observable<ArrayList<JourneySearch>> getJourneySearch(@Query("cityId") String cityId, @Path("keyword") String keyword);

    //*---------------Search-----------------------------

    @GET("/search/{keyword}")
    public Observable<ArrayList<Search>> getSearch(@Query("cityId") String cityId, @Path("keyword") String keyword);

    /**
     * Identifies the line by numeric id, unlike getBusLineBuses, which uses the line code;
     * direction is inserted via String.valueOf.
     */
    @GET("/buslines/{id}/busstops/direction={direction}")
    public Observable<ArrayList<BusStop>> getBuslinesBustops(@Path("id") Integer id, @Path("direction") DIRECTION_TYPE direction);

    //*--------------- DutyCycle-----------------------------

    @GET("/buslines/counting/{doorNo}")
    public Observable<DutyCycle> getCountingSize(@Path("doorNo") String doorNo);

    //*--------------- busStopAnnouncement-----------------------------

    @GET("/buslinestatus/{busLineId}")
    public Observable<ArrayList<BusLineAnnouncement>> getBusLineAnnouncement(@Path("busLineId") String busLineId);

    /**
     * Same path as the one-argument overload; userIdentifier is only added as a query parameter,
     * so a null value makes both calls produce the same URL.
     */
    @GET("/buslinestatus/{busLineId}")
    public Observable<ArrayList<BusLineAnnouncement>> getBusLineAnnouncement(@Path("busLineId") String busLineId, @Query("userIdentifier") String userIdentifier);

    /**
     * The stop code is a path segment and must not be null.
     */
    @GET("/busstopstatus/{busStopCode}")
    public Observable<ArrayList<StopAnnouncement>> getStopAnnouncement(@Path("busStopCode") String busStopCode);

    /**
     * Adds userIdentifier as a query; null leaves it out, making this match the one-argument form.
     */
    @GET("/busstopstatus/{busStopCode}")
    public Observable<ArrayList<StopAnnouncement>> getStopAnnouncement(@Path("busStopCode") String busStopCode, @Query("userIdentifier") String userIdentifier);


    /**
     * The eight corner values fill one comma-separated path segment in the order top-left,
     * top-right, bottom-left, bottom-right, latitude before longitude; each Double is written with
     * String.valueOf, so 41.0 and 29.1 become 41.0,29.1, and any null corner fails.
     */
    @GET("/busstops/borders={topLeftLatitude},{topLeftLongitude},{topRightLatitude},{topRightLongitude},{bottomLeftLatitude},{bottomLeftLongitude},{bottomRightLatitude},{bottomRightLongitude}")
    public Observable<ArrayList<BusStop>> getBusStopsMarker(@Path("topLeftLatitude") Double topLeftLatitude,
                                                     @Path("topLeftLongitude") Double topLeftLongitude,
                                                     @Path("topRightLatitude") Double topRightLatitude,
                                                     @Path("topRightLongitude") Double topRightLongitude,
                                                     @Path("bottomLeftLatitude") Double bottomLeftLatitude,
                                                     @Path("bottomLeftLongitude") Double bottomLeftLongitude,
                                                     @Path("bottomRightLatitude") Double bottomRightLatitude,
                                                     @Path("bottomRightLongitude") Double bottomRightLongitude);

    /**
     * Latitude and longitude go as lat and lon query parameters; a null coordinate is left out of
     * the URL rather than failing.
     */
    @GET("/busstops/nearest")
    public Observable<ArrayList<NearestBusStop>> getNearestBusStop(@Query("cityId") String cityId, @Query("lat") Double latitude, @Query("lon") Double longitude);

    //*------------------PussnegerWaiting------------------------
    @POST("/busstops/passenger.waiting")
    public Observable<PassengerWaitingResponse> postPassengerWaiting(@Body PassengerWaitingPost passengerWaitingPost);

    //-------------------Evulation-------------------------------------
    @GET("/journey.survey")
    public Observable<EvaluationResponse> getEvulationList();

    /**
     * Same path as getEvulationList, but a POST with the evaluation body instead of a GET.
     */
    @POST("/journey.survey")
    public Observable<EvaluationResponse> postEvulation(@Body EvaluationPost evaluationPost);


    /**
     * type is a query parameter; null drops it and sends only lat and lon.
     */
    @GET("/cities/parkingPoints")
    public Observable<ArrayList<ParkingPointsData>> getParkingPoints(@Query("lat") Double latitude, @Query("lon") Double longitude, @Query("type") String type);

    /**
     * Same lat and lon query pair as getParkingPoints, without a type filter.
     */
    @GET("/cities/topUpPoints")
    public Observable<ArrayList<TopUpsData>> getTopUpPoints(@Query("lat") Double latitude, @Query("lon") Double longitude);


    //----------------InfoPreference--------------------------

    @GET("/user.profile/district")
    public Observable<ArrayList<DistrictModel>> getDistrict(@Query("cityId") Integer cityId);

    /**
     * This and postPhoneNumber send the same PhoneModel; only the method and path decide which
     * server action runs.
     */
    @PUT("/user.profile/update/phone")
    public Observable<PhoneModel> putPhoneNumber(@Body PhoneModel phoneModel);

    @POST("/user.profile/smsSend")
    public Observable<PhoneModel> postPhoneNumber(@Body PhoneModel phoneModel);

    /**
     * Carries both the phone and the SMS code; postPhoneNumberAndSmsCode sends the same type to
     * the login path.
     */
    @PUT("/user.profile/update/phone/sms")
    public Observable<PhoneAndSmsCodeModel> putPhoneNumberAndSmsCode(@Body PhoneAndSmsCodeModel phoneModel);

    @POST("/user.profile/login")
    public Observable<PhoneAndSmsCodeModel> postPhoneNumberAndSmsCode(@Body PhoneAndSmsCodeModel phoneModel);

    /**
     * Returns all preferences for the user as a list, while updateUserInfoPreference sends one
     * preference at a time.
     */
    @GET("/info.preference/{userGuid}")
    public Observable<ArrayList<UserInfoPreference>> getUserInfoPreferences(@Path("userGuid") String userGuid);

    @PUT("/info.preference/{userGuid}")
    public Observable<UserInfoPreferenceResponse> updateUserInfoPreference(@Path("userGuid") String userGuid, @Body UserInfoPreference infoPreference);

    /**
     * Logout sends the whole UserProfile as body, not just the guid, and parses a UserProfile
     * back.
     */
    @POST("/user.profile/logout")
    public Observable<UserProfile> postLogOut(@Body UserProfile userProfile);

}
