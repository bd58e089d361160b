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

import unnamed.ApiCall;
import unnamed.ApiResponse;

public interface MobiettOldApi {

    /**
     * No separator is added, so the action string is exactly "com.ralvanex.mobiettTOKEN_UPDATED";
     * senders and receivers must match it character for character.
     */
    String TOKEN_UPDATED_ACTION = "com.ralvanex.mobiett" + "TOKEN_UPDATED";

    /**
     * The query is fixed in the path template, so callers cannot change the type.
     */
    @GET("/cities?type=ANDROID")
    public ApiCall<ArrayList<City>> getCities();

    @PUT("/devices")
    public ApiCall<Device> putRegisterDevice(@Body Device mDevice);

    /**
     * Both type and cityId are hard-coded here, so this always asks for cityId 1.
     */
    @GET("/busstops/find?type=metrobus&cityId=1")
    public ApiCall<ArrayList<BusStop>> getMetrobusLine();

    @GET("/buslines?cityId={cityId}")
    public ApiCall<ArrayList<BusLine>> getPosts(@Path("cityId") String cityId);

    @GET("/advertisement/sidemenu")
    public ApiCall<ArrayList<Advertisement>> getMenuAdvertisement();

    /**
     * "active=true" is a literal path segment, not a query parameter; cityId is appended as the
     * only query.
     */
    @GET("/announcements/active=true")
    public ApiCall<ArrayList<Announcement>> getAnnouncements(@Query("cityId") String cityId);

    //*----------------PROFİLE SETTİNG--------------------------

    @GET("/user.profile/profile/{guid}")
    public ApiCall<UserProfile> getProfile(@Path("guid") String guid);

    @POST("/user.profile/register")
    public ApiCall<UserProfile> postUserRegister(@Body UserProfile userProfile);

    @PUT("/user.profile/update")
    public ApiCall<UserProfile> updateUserRegister(@Body UserProfile userProfile);

    //*---------------------FAVORİ-----------------------

    @GET("/devices/user/{userGuid}/favorites")
    public ApiCall<ArrayList<Favorite>> getFavorites(@Path("userGuid") String userGuid, @Query("cityId") String cityId);

    /**
     * Both path values are URL-encoded by Retrofit. A null in either throws before any request is
     * sent.
     */
    @DELETE("/devices/user/{userGuid}/favorites/{id}")
    public ApiCall<ApiResponse> deleteFavori(@Path("userGuid") String userGuid, @Path("id") String id);

    /**
     * This method sends a POST despite its name. cityId goes as a query and is left out when null.
     */
    @POST("/devices/user/{userGuid}/favorites")
    public ApiCall<Favorite> putFavorites(@Path("userGuid") String userGuid, @Body ApiResponse favoritesPost, @Query("cityId") String cityId);

    @GET("/user.profile/profile/found/{userGuid}")
    public ApiCall<UserProfileControl> getUserProfileControl(@Path("userGuid") String userGuid);

    @GET("/advertisement/city/{cityId}")
    public ApiCall<Advertisement> getBanners(@Path("cityId") String cityId);

    //*-----------------BUS LİNE LİVEBUS------------------------

    @GET("/busstops/code/{code}/buses")
    public ApiCall<ArrayList<LiveBusLine>> getLiveBusLine(@Query("cityId") Integer cityId, @Path("code") String code);

    /**
     * Retrofit leaves out a null cityId query, while a null code path value throws.
     */
    @GET("/busstops/code/{code}/buslines")
    public ApiCall<ArrayList<BusLine>> getBusline(@Query("cityId") Integer cityId, @Path("code") String code);

    @GET("/buslines/code/{code}/timetable")
    public ApiCall<Time_Table> getBuslineTimeTable(@Query("cityId") Integer cityId, @Path("code") String code);

    @GET("/buslines/code/{code}/buses/direction={direction}")
    public ApiCall<ArrayList<Bus>> getBusLineBuses(@Query("cityId") Integer cityId, @EncodedPath("code") String code, @Path("direction") DIRECTION_TYPE direction);

    //*-----------------OUT RUN  LİVEBUS-----------------------

    @GET("/outruns/line/{line}")
    public ApiCall<ArrayList<OutRun>> getOutruns(@Path("line") String line);

    /**
     * liveBus and description are optional queries and are dropped when null.
     */
    @GET("/outruns/outrun/{outrun}")
    public ApiCall<ArrayList<Bus>> getOutrunBusLineBuses(@Path("outrun") String outrun, @Query("liveBus") String liveBus, @Query("description") String description);

    //*---------------alarm-------------
    @GET("/devices/user/{userGuid}/advancedalarm")
    public ApiCall<ArrayList<AdvanceAlarm>> getAdvanceAlarm(@Path("userGuid") String userGuid);

    @DELETE("/devices/user/{userGuid}/advancedalarm/{alarmId}")
    public ApiCall<AdvanceAlarm> deleteAdvanceAlarm(@Path("userGuid") String userGuid, @Path("alarmId") Integer alarmId);

    /**
     * A PUT with the full alarm as its body, addressed by userGuid and alarmId.
     */
    @PUT("/devices/user/{userGuid}/advancedalarm/{alarmId}")
    public ApiCall<ApiResponse> editAlarm(@Path("userGuid") String userGuid, @Path("alarmId") Integer alarmId, @Body AdvanceAlarm advanceAlarm);

    /**
     * Unlike createAlarm, this posts to "/alarm" and returns a plain ApiResponse.
     */
    @POST("/devices/user/{userGuid}/alarm")
    public ApiCall<ApiResponse> createdFastAlarm(@Path("userGuid") String userGuid, @Body ApiResponse post);

    @POST("/devices/user/{userGuid}/advancedalarm")
    public ApiCall<AdvanceAlarm> createAlarm(@Path("userGuid") String userGuid, @Body ApiResponse post);

    //*-----------------live bus info---------------

    @GET("/outruns/outrun/liveBus/{lineId}/doorNo/{doorNo}")
    public ApiCall<LiveBus> getBusForLiveBusInfo(@Path("lineId") String lineId, @Path("doorNo") String doorNo, @Query("liveBus") String liveBus, @Query("description") String description);

    /**
     * Only description is sent as a query; the stops are chosen by lineId.
     */
    @GET("/outruns/outrun/stop/{lineId}")
    public ApiCall<ArrayList<BusStop>> getStopsForLiveBusInfo(@Path("lineId") String lineId, @Query("description") String description);

    //*---------------JourneySearch-----------------------------

    @GET("/search/{keyword}")
    public ApiCall<ArrayList<JourneySearch>> getJourneySearch(@Query("cityId") String cityId, @Path("keyword") String keyword);

    //*---------------Search-----------------------------

    @GET("/search/{keyword}")
    public ApiCall<ArrayList<Search>> getSearch(@Query("cityId") String cityId, @Path("keyword") String keyword);

    /**
     * direction fills a "direction=" placeholder inside the path, like getBusLineBuses. id is
     * numeric here, unlike the code-based calls.
     */
    @GET("/buslines/{id}/busstops/direction={direction}")
    public ApiCall<ArrayList<BusStop>> getBuslinesBustops(@Path("id") Integer id, @Path("direction") DIRECTION_TYPE direction);

    //*--------------- DutyCycle-----------------------------

    @GET("/buslines/counting/{doorNo}")
    public ApiCall<DutyCycle> getCountingSize(@Path("doorNo") String doorNo);

    //*--------------- busStopAnnouncement-----------------------------

    @GET("/buslinestatus/{busLineId}")
    public ApiCall<ArrayList<BusLineAnnouncement>> getBusLineAnnouncement(@Path("busLineId") String busLineId);

    /**
     * Same endpoint as the one-argument overload, with userIdentifier added as a query; a null
     * value gives the same request.
     */
    @GET("/buslinestatus/{busLineId}")
    public ApiCall<ArrayList<BusLineAnnouncement>> getBusLineAnnouncement(@Path("busLineId") String busLineId, @Query("userIdentifier") String userIdentifier);

    @GET("/busstopstatus/{busStopCode}")
    public ApiCall<ArrayList<StopAnnouncement>> getStopAnnouncement(@Path("busStopCode") String busStopCode);

    /**
     * Same endpoint as above, with userIdentifier added; null leaves it out.
     */
    @GET("/busstopstatus/{busStopCode}")
    public ApiCall<ArrayList<StopAnnouncement>> getStopAnnouncement(@Path("busStopCode") String busStopCode, @Query("userIdentifier") String userIdentifier);


    /**
     * All eight corners are joined into one comma-separated path segment as latitude,longitude
     * pairs, in the order top-left, top-right, bottom-left, bottom-right. Each Double is written
     * by its string form, for example 41.0 as "41.0" and 0.0001 as "1.0E-4".
     */
    @GET("/busstops/borders={topLeftLatitude},{topLeftLongitude},{topRightLatitude},{topRightLongitude},{bottomLeftLatitude},{bottomLeftLongitude},{bottomRightLatitude},{bottomRightLongitude}")
    public ApiCall<ArrayList<BusStop>> getBusStopsMarker(@Path("topLeftLatitude") Double topLeftLatitude,
                                                     @Path("topLeftLongitude") Double topLeftLongitude,
                                                     @Path("topRightLatitude") Double topRightLatitude,
                                                     @Path("topRightLongitude") Double topRightLongitude,
                                                     @Path("bottomLeftLatitude") Double bottomLeftLatitude,
                                                     @Path("bottomLeftLongitude") Double bottomLeftLongitude,
                                                     @Path("bottomRightLatitude") Double bottomRightLatitude,
                                                     @Path("bottomRightLongitude") Double bottomRightLongitude);

    /**
     * The query keys are "lat" and "lon". cityId is a String here but an Integer in the busstop
     * code calls.
     */
    @GET("/busstops/nearest")
    public ApiCall<ArrayList<NearestBusStop>> getNearestBusStop(@Query("cityId") String cityId, @Query("lat") Double latitude, @Query("lon") Double longitude);

    //*------------------PussnegerWaiting------------------------
    @POST("/busstops/passenger.waiting")
    public ApiCall<PassengerWaitingResponse> postPassengerWaiting(@Body PassengerWaitingPost passengerWaitingPost);

    //-------------------Evulation-------------------------------------
    @GET("/journey.survey")
    public ApiCall<EvaluationResponse> getEvulationList();

    /**
     * The same path as getEvulationList; only the method differs.
     */
    @POST("/journey.survey")
    public ApiCall<EvaluationResponse> postEvulation(@Body EvaluationPost evaluationPost);


    /**
     * A null type is left out of the query.
     */
    @GET("/cities/parkingPoints")
    public ApiCall<ArrayList<ParkingPointsData>> getParkingPoints(@Query("lat") Double latitude, @Query("lon") Double longitüde, @Query("type") String type);

    @GET("/cities/topUpPoints")
    public ApiCall<ArrayList<TopUpsData>> getTopUpPoints(@Query("lat") Double latitude, @Query("lon") Double longitüde);


    //----------------InfoPreference--------------------------

    @GET("/user.profile/district")
    public ApiCall<ArrayList<DistrictModel>> getDistrict(@Query("cityId") Integer cityId);

    /**
     * This PUT updates the phone number, while postPhoneNumber below posts to smsSend.
     */
    @PUT("/user.profile/update/phone")
    public ApiCall<PhoneModel> putPhoneNumber(@Body PhoneModel phoneModel);

    @POST("/user.profile/smsSend")
    public ApiCall<PhoneModel> postPhoneNumber(@Body PhoneModel phoneModel);

    @PUT("/user.profile/update/phone/sms")
    public ApiCall<PhoneAndSmsCodeModel> putPhoneNumberAndSmsCode(@Body PhoneAndSmsCodeModel phoneModel);

    /**
     * Shares PhoneAndSmsCodeModel with the SMS-code update but posts to the login path.
     */
    @POST("/user.profile/login")
    public ApiCall<PhoneAndSmsCodeModel> postPhoneNumberAndSmsCode(@Body PhoneAndSmsCodeModel phoneModel);

    @GET("/info.preference/{userGuid}")
    public ApiCall<ArrayList<UserInfoPreference>> getUserInfoPreferences(@Path("userGuid") String userGuid);

    /**
     * The preference is sent as the body and the user is given by the path.
     */
    @PUT("/info.preference/{userGuid}")
    public ApiCall<UserInfoPreferenceResponse> updateUserInfoPreference(@Path("userGuid") String userGuid, @Body UserInfoPreference infoPreference);

    @POST("/user.profile/logout")
    public ApiCall<UserProfile> postLogOut(@Body UserProfile userProfile);

}
